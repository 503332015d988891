package com.ralranix.agri.operation.session.protocol.rc

import com.ralranix.agri.operation.session.protocol.rc.model.CheckUpdate
import com.ralranix.agri.operation.session.protocol.rc.model.PlaneInfoData
import com.ralranix.agri.operation.session.protocol.rc.model.RCDeviceInfo
import com.ralranix.agri.operation.session.protocol.rc.model.RCFlightOptions
import com.ralranix.agri.operation.session.protocol.rc.model.RCKeyStatus
import com.ralranix.agri.operation.session.protocol.rc.model.RCModuleInfo
import com.ralranix.agri.operation.session.protocol.rc.model.RCSprayOptions
import com.ralranix.agri.operation.session.protocol.rc.model.RCStatusData
import com.ralranix.agri.operation.session.protocol.rc.model.SendUpdatePack
import com.ralranix.agri.operation.session.protocol.rc.model.XLinkStatusData
import com.ralranix.agri.operation.session.rover.annotations.CommandID
import com.ralranix.agri.operation.session.rover.annotations.U8

/**
 * RC command protocol
 */
interface RCCommands {

    /**
     * Model Status(32) for RC
     */
    @CommandID(0x20)
    fun getStatus(): RCCommand<RCStatusData>

    /**
     * Model Paras(40) for RC
     */
    @CommandID(0x28)
    fun getDeviceInfo(): RCCommand<RCDeviceInfo>

    /**
     * ModelRCKeyStatus(41) for RC
     */
    @CommandID(0x29)
    fun getKeyStatus(): RCCommand<RCKeyStatus>

    /**
     * Fly Option Cmd(11) for RC
     */
    @CommandID(0x0b)
    fun getFlightOptions(): RCCommand<RCFlightOptions>

    /**
     * Fly Option Cmd(10) for RC
     */
    @CommandID(0x0a)
    fun setFlightOptions(option: RCFlightOptions): RCCommand<Boolean>

    /**
     * Spray Option Cmd(8) for RC
     */
    @CommandID(0x08)
    fun setSprayOptions(option: RCSprayOptions): RCCommand<Boolean>

    /**
     * Spray Option Cmd(9) for RC
     */
    @CommandID(0x09)
    fun getSprayOptions(): RCCommand<RCSprayOptions>

    /**
     * Model PlaneInfoData(21) for RC
     */
    @CommandID(0x15)
    fun setPlaneInfo(data: PlaneInfoData): RCCommand<Boolean>

    /**
     * Model ModuleList(16) for RC
     */
    @CommandID(0x10)
    fun getModuleList(@U8 type: Int): RCCommand<RCModuleInfo>

    /**
     * Model Module Status(17) for RC
     */
    @CommandID(0x11)
    fun getModuleStatus(@U8 type: Int): RCCommand<XLinkStatusData>

    /**
     * Model HeartPacket(22) 心跳包 for RC
     */
    @CommandID(0x16)
    fun sendHeartPack(@U8 data: Int): RCCommand<Boolean>

    /**
     * Check Updata 检测RC是否需要升级 for RC
     */
    @CommandID(0x41)
    fun checkUpdate(param:CheckUpdate.Param): RCCommand<Boolean>

    /**
     * 发送升级包 for RC
     */
    @CommandID(0x40)
    fun sendUpdatePack(param:SendUpdatePack.Param): RCCommand<SendUpdatePack.Result>

    /**
     * 设置升级状态 for RC
     */
    @CommandID(0x42)
    fun setUpdate(@U8 status: Int):RCCommand<Boolean>
}
