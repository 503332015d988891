/*
 * Holds a CVS product modules response in the same shape as CVSModulesInfoBean. The only
 * difference is that the payload property is named dataEntity, which matters to any mapping of the
 * body that goes by property name.
 */
package com.ralranix.cloud.firmware.model

class CVSProductModulesBean {
    var statusCode = 0
    var statusMsg: String? = null
    var dataEntity: DataEntity? = null
    override fun toString(): String {
        // statusCode stays 0 unless it is set, and a null dataEntity prints as an empty string.
        return "CVSProductModulesBean{" +
                "StatusCode=" + statusCode +
                ", StatusMsg='" + statusMsg + '\''.toString() +
                ", dataEntity=" + (dataEntity?.toString() ?: "") +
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
            // value is shown under the label type, and null fields print as the text null inside
            // quotes.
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
