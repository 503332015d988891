/*
 * Declares the boot-mode upgrade commands as methods. Each method carries a command id and an
 * RcType of 1, and returns an XLinkUpdateCommand whose result type is Boolean, ByteArray or
 * F1.Result. Pairs of methods share the ids 0xF1, 0xF2 and 0xF3. Within a pair they differ only in
 * parameters, in the JustWait marker or in name.
 */
package com.ralranix.agri.operation.session.protocol.boot

import com.ralranix.agri.operation.session.protocol.boot.model.F1
import com.ralranix.agri.operation.session.protocol.boot.model.UpdateInfo
import com.ralranix.agri.operation.session.protocol.boot.model.UpdatePackage
import com.ralranix.agri.operation.session.rover.annotations.CommandID
import com.ralranix.agri.operation.session.rover.annotations.JustWait
import com.ralranix.agri.operation.session.rover.annotations.RcType

interface BootCommands {

    /**
     * 设置数据包大小
     */
    @CommandID(0xF1)
    @RcType(1)
    fun setFileSize(params: UpdateInfo.Param): XLinkUpdateCommand<F1.Result>

    /**
     * 等待遥控器进入升级模式
     */
    @JustWait
    @CommandID(0xF1)
    @RcType(1)
    fun waitEnterUpgrade(): XLinkUpdateCommand<Boolean>

    /**
     * 发送升级数据
     */
    @CommandID(0xF2)
    @RcType(1)
    fun sendData(params: UpdatePackage.Param): XLinkUpdateCommand<Boolean>

    /**
     * Same id, parameter and annotations as sendData; only the name sets it apart.
     */
    @CommandID(0xF2)
    @RcType(1)
    fun sendDataNoResponse(params: UpdatePackage.Param): XLinkUpdateCommand<Boolean>

    /**
     * 检查升级状态
     */
    @CommandID(0xF4)
    @RcType(1)
    fun checkUpdateStatus(): XLinkUpdateCommand<ByteArray>

    /**
     * 下传完成, 升级结束命令
     */
    @CommandID(0xF3)
    @RcType(1)
    fun waitF3(): XLinkUpdateCommand<Boolean>

    /**
     * 升级结束命令
     */
    @CommandID(0xF3)
    @RcType(1)
    fun stopRcUpgrade(): XLinkUpdateCommand<Boolean>

}
