/*
 * Holds a firmware response with a status code, a message and a nested DataBean. Because DataBean
 * is not inner, it can be created without an FCFirmwareBean instance, unlike the inner DataBean in
 * FirmwareBean.
 */
package com.ralranix.cloud.firmware.model

class FCFirmwareBean {
    /**
     * -1 marks a status code that was never set.
     */
    var StatusCode = -1
    var StatusMsg: String? = null
    var Data: DataBean? = null

    override fun toString(): String {
        return "FirmwareBean(StatusCode=$StatusCode, StatusMsg=$StatusMsg, Data=$Data)"
    }

    class DataBean {
        override fun toString(): String {
            return "DataBean(query_hardwareVersion='$query_hardwareVersion', hardwareVersion='$hardwareVersion', version='$version', filename='$filename', cvs_code=$cvs_code, moduleName='$moduleName', link='$link', mt_key=$mt_key, md5='$md5')"
        }

        var query_hardwareVersion: String = ""
        var hardwareVersion: String = ""
        var update_describe: String = ""
        var filename: String = ""
        var cvs_code: Int = -1
        var moduleName: String = ""
        var link: String = ""
        var mt_key: Int = -1
        var md5: String = ""
        var version: String = ""
    }


}
