/*
 * Mutable holder for an app update's version, download link, file name and hash.
 */
package com.xa.xdk.update.app.model

/**
 * @Description    App更新信息
 */
class AppUpdateInfo{
    var versionCode: Int = 0
    var versionName: String = ""
    var downloadlink: String = ""
    var fileName: String = ""
    var fileHash: String = ""
}
