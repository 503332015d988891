/*
 * Declares the same seven upgrade commands, ids and annotations as BootCommands, but every result
 * type is wrapped in XLinkUpdateResult. When a command carries such a parameterized type,
 * XLinkUpdateCommand.onResult takes its ParameterizedType branch. That branch builds an
 * XLinkUpdateResult for the inner type and hands it the whole reply frame. Header fields such as
 * version and packNum then stay readable beside the decoded payload.
 */
package com.ralranix.agri.operation.session.protocol.boot

import com.ralranix.agri.operation.session.protocol.boot.model.F1
import com.ralranix.agri.operation.session.protocol.boot.model.F4
import com.ralranix.agri.operation.session.protocol.boot.model.UpdateInfo
import com.ralranix.agri.operation.session.protocol.boot.model.UpdatePackage
import com.ralranix.agri.operation.session.rover.annotations.CommandID
import com.ralranix.agri.operation.session.rover.annotations.JustWait
import com.ralranix.agri.operation.session.rover.annotations.RcType

/**
 * Unlike BootCommands, a status check here decodes to F4.Result rather than raw bytes.
 */
interface BootCommands2 {

    /**
     * 设置数据包大小
     */
    @CommandID(0xF1)
    @RcType(1)
    fun setFileSize(params: UpdateInfo.Param): XLinkUpdateCommand<XLinkUpdateResult<F1.Result>>

    /**
     * 等待遥控器进入升级模式
     */
    @JustWait
    @CommandID(0xF1)
    @RcType(1)
    fun waitEnterUpgrade(): XLinkUpdateCommand<XLinkUpdateResult<Boolean>>

    /**
     * 发送升级数据
     */
    @CommandID(0xF2)
    @RcType(1)
    fun sendData(params: UpdatePackage.Param): XLinkUpdateCommand<XLinkUpdateResult<Boolean>>

    /**
     * Same id and parameter as sendData, with the result wrapped the same way.
     */
    @CommandID(0xF2)
    @RcType(1)
    fun sendDataNoResponse(params: UpdatePackage.Param): XLinkUpdateCommand<XLinkUpdateResult<Boolean>>

    /**
     * 检查升级状态
     */
    @CommandID(0xF4)
    @RcType(1)
    fun checkUpdateStatus(): XLinkUpdateCommand<XLinkUpdateResult<F4.Result>>

    /**
     * 下传完成, 升级结束命令
     */
    @CommandID(0xF3)
    @RcType(1)
    fun waitF3(): XLinkUpdateCommand<XLinkUpdateResult<Boolean>>

    /**
     * 升级结束命令
     */
    @CommandID(0xF3)
    @RcType(1)
    fun stopRcUpgrade(): XLinkUpdateCommand<XLinkUpdateResult<Boolean>>

}
