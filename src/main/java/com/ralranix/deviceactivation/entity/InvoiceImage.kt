/*
 * Tracks one invoice image: its local path, the key returned after upload, an upload status code
 * that starts at 0, and a list of upload URL info.
 */
package com.ralranix.deviceactivation.entity

import androidx.annotation.Keep
import com.ralranix.deviceactivation.network.bean.QiniuUrl

@Keep
class InvoiceImage {
    //本地路径
    var imagePath: String? = null

    //七牛上传之后返回的key
    var imageKey: String? = null

    /**
     * 图片的上传状态
     */
    var uploadStatue: Int = 0

    /**
     * 七牛上传信息
     */
    var urlInfo: MutableList<QiniuUrl> = ArrayList()
}
