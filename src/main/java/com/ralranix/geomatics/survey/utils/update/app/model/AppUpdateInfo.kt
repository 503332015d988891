/*
 * Mutable holder for an app update's version, download link, file name, hash and notes; every
 * field starts empty or zero.
 */
package com.ralranix.geomatics.survey.utils.update.app.model

class AppUpdateInfo {
    var versionCode: Int = 0                // 版本代码
    var versionName: String = ""            // 版本名称
    var downloadlink: String = ""           // 下载链接
    var fileName: String = ""                // 下载文件名
    var fileHash: String = ""               // 文件哈希值
    var updateNotes:String = ""
}
