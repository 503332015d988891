/*
 * Holds one module's update details: key, name, current and new versions, download file name, link
 * and hash, and release notes. CommonFirmwareChecker fills it and the upgrade pages display it. It
 * does not override equals, so list lookups match by object identity.
 */
package com.ralranix.geomatics.survey.component.upgrade

class DeviceUpgradeInfo{
    var key = -1
    var name = ""
    var newVersion = ""
    var currentVersion = ""
    var filename = ""
    var fileUrl = ""
    var fileHash = ""
    var description = ""
    var firmware :String? = null
    //使用本地文件
    var useLocalFile = false
    override fun toString(): String {
        return "DeviceUpgradeInfo(key=$key, name='$name', newVersion='$newVersion', currentVersion='$currentVersion', filename='$filename', fileUrl='$fileUrl', fileHash='$fileHash', description='$description', firmware=$firmware, useLocalFile=$useLocalFile)"
    }

}
