/*
 * Plain holder for firmware update details, merging server-provided fields with local version,
 * file and checksum; strings default to empty and the local file and checksum to null.
 */
package com.ralranix.geomatics.survey.component.more.module

class DeviceFirmwareBean {
    /**
     * 是否使用本地版本
     */
    var useLocalFile: Boolean = false

    /**
     * 服务器获取的版本信息
     */
    var remoteFirmwareVersion: String = ""

    /**
     * 本地获取的版本信息
     */
    var localFirmwareVersion: String = ""

    /**
     * 服务器：
     * 名称filename
     */
    var filename: String = ""

    /**
     * 服务器：
     * 下载链接
     */
    var link: String = ""

    /**
     * Starts at -1 until a value is assigned.
     */
    var mt_key: Int = -1

    /**
     * 服务器：
     * 更新说明
     */
    var update_describe: String = ""

    /**
     * 本地固件
     */
    var firmware: String? = null

    /**
     * 固件md5
     */
    var md5: String? = null
}
