/*
 * Describes one module by id, index, type, port, status and packed firmware and hardware versions.
 * Text forms of both versions come from Version.toString. The id is filled from raw bytes through
 * setId, and the companion builds a packed version from three parts.
 */
package com.ralranix.geomatics.survey.model.uav

import com.ralranix.agri.common.device.Version

open class ModuleInfo {
    var id: String? = null
    var index: Int = 0
    var type: Int = 0
    var port: Int = 0

    //模块状态，0为正常，其他均为异常
    var status: Int = ONLINE

    //00.00.00
    var firmwareVersion: Long = 0
    var hardwareVersion: Long = 0

    val firmwareString: String
        get() = parseVersionString(firmwareVersion)

    val hardwareString: String
        get() = parseVersionString(hardwareVersion)

    fun setId(buffer: ByteArray) {
        id = parseModuleID(buffer)
    }

    /**
     * Renders each byte as two lowercase hex digits, padding single digits with a leading zero, so
     * the bytes 0x0A, 0xFF give "0aff"; an empty array gives an empty string.
     */
    private fun parseModuleID(buffer: ByteArray?): String {
        if (buffer == null) return ""
        val builder = StringBuilder()
        var i = 0
        val size = buffer.size
        while (i < size) {
            val b = buffer[i]
            val hex = Integer.toHexString(b.toInt() and 0xFF)
            if (hex.length < 2) {
                builder.append("0").append(hex)
            } else {
                builder.append(hex)
            }
            i++
        }
        return builder.toString()
    }

    override fun toString(): String {
        return "id=${id}, index=$index, type=$type, port=$port,id=$id, status=$status, firmwareVersion=$firmwareVersion, hardwareVersion=$hardwareVersion"
    }

    companion object {
        const val ONLINE = 0
        /**
         * @param version 00.00.00
         */
        fun parseVersionString(version: Long): String {
            return Version.toString(version)
        }

        /**
         * Places major from bit 24 up and minor from bit 16 up, then adds build below, so
         * getVersion(1, 2, 3) is 16777216 + 131072 + 3 = 16908291.
         */
        fun getVersion(major: Int, minor: Int, build: Int): Long {
            return ((major shl 24) + (minor shl 16) + build).toLong()
        }
    }

}
