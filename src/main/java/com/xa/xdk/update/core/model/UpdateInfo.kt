/*
 * Mutable holder for one update: the remote and local versions, the download URL, the target file
 * with its expected hash, and the action to run afterwards.
 */
package com.xa.xdk.update.core.model

class UpdateInfo {
    var key: Int = -1
    var name: String = ""
    var description: String = ""
    var newVersionString: String = ""
    var newVersionCode: Long = 0

    var localVersionString: String = ""
    var localVersionCode: Long = 0

    var downloadUrl: String = ""
    var outputFilePath: String = ""
    var outputFileHash: String = ""

    var postAction = UpdatePostAction()
}
