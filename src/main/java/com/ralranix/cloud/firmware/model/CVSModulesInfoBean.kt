/*
 * Holds a CVS module info response: a status code, a message and an optional DataEntity that
 * describes one module file, with readable toString output.
 */
package com.ralranix.cloud.firmware.model

class CVSModulesInfoBean {
    var statusCode = 0
    var statusMsg: String? = null
    var data: DataEntity? = null
    override fun toString(): String {
        // A null data prints as an empty string rather than as null, while a null statusMsg prints
        // as the text null inside quotes.
        return "CVSModulesInfoBean{" +
                "StatusCode=" + statusCode +
                ", StatusMsg='" + statusMsg + '\''.toString() +
                ", Data=" + (data?.toString() ?: "") +
                '}'.toString()
    }

    class DataEntity {
        var version: String? = null
        var describe: String? = null
        var value: String? = null
        var filename: String? = null
        var version_name: String? = null
        var md5: String? = null
        var size: String? = null
        override fun toString(): String {
            // The value field is printed under the label type, and each '\''.toString() only
            // appends a closing quote character.
            return "DataEntity{" +
                    "version='" + version + '\''.toString() +
                    ", describe='" + describe + '\''.toString() +
                    ", type='" + value + '\''.toString() +
                    ", filename='" + filename + '\''.toString() +
                    ", version_name='" + version_name + '\''.toString() +
                    ", md5='" + md5 + '\''.toString() +
                    ", size='" + size + '\''.toString() +
                    '}'.toString()
        }
    }
}
