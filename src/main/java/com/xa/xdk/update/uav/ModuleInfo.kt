/*
 * Holds one module's reported ID, position, status and versions, as UavUpdateChecker fills it from
 * module query results. The numeric versions are rendered through Version.toString4 on every read.
 * The raw ID bytes are stored as lowercase hex.
 */
package com.xa.xdk.update.uav

import com.ralranix.agri.common.device.Version

open class ModuleInfo {
    /** 模块ID */
    var id:String? = null
    /** 模块下标 */
    var index = 0
    /** 模块类型 */
    var type = 0
    /** 端口 */
    var port = 0
    /** 模块状态 */
    var status = 0
    /** 固件版本 */
    var firmwareVersion: Long = 0
    /** 硬件版本 */
    var hardwareVersion: Long = 0
    /** 固件版本字符串 */
    val firmwareString: String
        get() = parseVersionString(firmwareVersion)

    /** 硬件版本字符串 */
    val hardwareString: String
        get() = parseVersionString(hardwareVersion)

    fun parseVersionString(version: Long): String {
        return Version.toString4(version)
    }
    
    fun setIdBuffer(buffer: ByteArray) {
        id = parseModuleID(buffer)
    }
    
    /**
     * The default status is 0, which equals ONLINE, so a new instance counts as online until
     * status is set.
     */
    val isOnline: Boolean
        /** 判断模块是否在线 */
        get() = status == ONLINE

    /**
     * Each byte becomes two lowercase hex digits with zero padding, so bytes 0x0A and 0xFF give
     * "0aff". A null buffer gives an empty string.
     */
    private fun parseModuleID(buffer: ByteArray?): String {
        if(buffer == null) {
            return ""
        }
        val sb = StringBuilder()
        for (b in buffer) {
            var hexString = b.toInt().and(255).toString(16)
            if(hexString.length < 2) {
                sb.append("0")
                sb.append(hexString)
            }
            else {
                sb.append(hexString)
            }
        }
        return sb.toString()
    }

    override fun toString(): String {
        return "ModuleInfo(id=$id, index=$index, type=$type, port=$port, status=$status, firmwareVersion=$firmwareVersion, hardwareVersion=$hardwareVersion)"
    }

    companion object {
        /** 模块状态：在线 */
        const val ONLINE = 0
    }


}
