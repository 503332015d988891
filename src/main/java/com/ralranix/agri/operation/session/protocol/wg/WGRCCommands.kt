/*
 * Declares four remote-controller commands as interface methods. Each @CommandID value gives the
 * numeric ID sent, and the RCCommand type argument names the reply type.
 */
package com.ralranix.agri.operation.session.protocol.wg

import com.ralranix.agri.operation.session.protocol.rc.RCCommand
import com.ralranix.agri.operation.session.protocol.rc.model.CheckUpdate
import com.ralranix.agri.operation.session.protocol.rc.model.SendUpdatePack
import com.ralranix.agri.operation.session.protocol.wg.model.WGDeviceInfoResult
import com.ralranix.agri.operation.session.rover.annotations.CommandID
import com.ralranix.agri.operation.session.rover.annotations.U8

interface WGRCCommands {
    /**
     * 发起推送升级包
     */
    @CommandID(0x40)
    fun sendUpdatePack(param: SendUpdatePack.Param): RCCommand<SendUpdatePack.Result>

    /**
     * The reply is a Boolean rather than a model type.
     */
    @CommandID(0x41)
    fun checkUpdate(param: CheckUpdate.Param): RCCommand<Boolean>

    @CommandID(0x42)
    fun setUpdate(@U8 status: Int): RCCommand<Boolean>

    /**
     * This command takes no parameters, only its ID.
     */
    @CommandID(0x73)
    fun getDeviceInfo(): RCCommand<WGDeviceInfoResult>
}
