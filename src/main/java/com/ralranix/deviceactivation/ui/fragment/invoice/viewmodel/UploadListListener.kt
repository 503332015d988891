/*
 * Callback contract for uploading a list of invoice images: an error per image, progress by file
 * name, size and progress value, and a final split into completed and failed images.
 */
package com.ralranix.deviceactivation.ui.fragment.invoice.viewmodel

import com.ralranix.deviceactivation.entity.InvoiceImage

interface UploadListListener {

    /**
     * 处理错误的
     */
    fun onUploadingError(invoiceImage: InvoiceImage)

    /**
     * 全部完成
     */
    fun onUploadingFinish(completeList: List<InvoiceImage>, failList: List<InvoiceImage>)

    /**
     * 正在处理中
     */
    fun onUploading(fileName: String = "", fileSize: Long = 0L, process: Double = 0.0)
}
