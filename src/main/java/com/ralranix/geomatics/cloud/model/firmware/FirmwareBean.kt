/*
 * Wraps a firmware query reply in a status code, a message and one DataBean that describes a
 * single firmware file, its version and where to fetch it.
 */
package com.ralranix.geomatics.cloud.model.firmware

class FirmwareBean {

    /**
     * Defaults to -1, so a code that was never set differs from zero.
     */
    var StatusCode: Int = -1
    var StatusMsg: String? = null
    /**
     * Stays null until assigned, so callers must check it before reading any DataBean field.
     */
    var Data: DataBean? = null

    override fun toString(): String {
        return "FirmwareBean(StatusCode=$StatusCode, StatusMsg=$StatusMsg, Data=$Data)"
    }

    class DataBean {

        var query_hardwareVersion: String = ""
        var hardwareVersion: String = ""
        var update_describe: String = ""
        var filename: String = ""
        /**
         * cvs_code and mt_key default to -1 and the strings to empty, so a fresh DataBean holds no
         * nulls.
         */
        var cvs_code: Int = -1
        var moduleName: String = ""
        var link: String = ""
        var mt_key: Int = -1
        var md5: String = ""
        var version: String = ""
        var localFirmwareVersion: String = ""

        override fun toString(): String {
            return "DataBean(query_hardwareVersion='$query_hardwareVersion', " +
                    "hardwareVersion='$hardwareVersion', version='$version', " +
                    "filename='$filename', cvs_code=$cvs_code, moduleName='$moduleName', " +
                    "link='$link', mt_key=$mt_key, md5='$md5')"
        }
    }
}
