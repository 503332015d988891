/*
 * Callback for a single upload task. onUploadResult reports a TaskStatus, with an optional image
 * and progress details. onUploadError reports a status with an error code and message. Defaults
 * let callers pass only the fields they have.
 */
package com.ralranix.deviceactivation.ui.fragment.invoice.viewmodel

import com.ralranix.deviceactivation.entity.InvoiceImage
import com.ralranix.deviceactivation.network.upload.TaskStatus

interface UploadListener {

    /**
     * fileName 文件名, fileSize 文件大小, process 进度
     */
    fun onUploadResult(
        status: TaskStatus = TaskStatus.WAITING,
        invoiceImage: InvoiceImage? = null,
        fileName: String = "",
        fileSize: Long = 0L,
        process: Double = 0.0
    )

    /**
     * The status defaults to TaskStatus.ERROR, so a caller reporting a failure may leave it out.
     */
    fun onUploadError(
        status: TaskStatus = TaskStatus.ERROR,
        errorCode: Int = 0,
        errorMsg: String = ""
    )

}
