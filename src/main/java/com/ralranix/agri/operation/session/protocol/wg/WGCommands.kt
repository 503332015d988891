/*
 * Declares the commands for the WG link as annotated methods. Each method is tied to its command
 * byte through CommandID and typed by the result it decodes.
 */
package com.ralranix.agri.operation.session.protocol.wg

import com.ralranix.agri.operation.session.protocol.rc.model.CheckUpdate
import com.ralranix.agri.operation.session.protocol.rc.model.SendUpdatePack
import com.ralranix.agri.operation.session.protocol.wg.model.WGDeviceInfoResult
import com.ralranix.agri.operation.session.rover.annotations.CommandID
import com.ralranix.agri.operation.session.rover.annotations.U8

/**
 * Boolean replies decode as true only when the first byte is 1, and sendUpdatePack decodes its
 * reply into SendUpdatePack.Result.
 */
internal interface WGCommands {

    /**
     * 41h - 检查升级
     */
    @CommandID(value = 0x41)
    fun checkUpdate(param: CheckUpdate.Param): WGCommand<Boolean>

    /**
     * 40h - 发送升级包
     */
    @CommandID(value = 0x40)
    fun sendUpdatePack(param: SendUpdatePack.Param): WGCommand<SendUpdatePack.Result>

    /**
     * 42h - 设置升级
     */
    @CommandID(value = 0x42)
    fun setUpdate(@U8 status: Int): WGCommand<Boolean>

    /**
     * 设备信息
     */
    @CommandID(value = 0x73)
    fun getDeviceInfo(): WGCommand<WGDeviceInfoResult>

}
