/*
 * Sends XRTKCommand requests as XRTKPack frames over the link and routes incoming XRTKPack replies
 * to the BaseSession response with the same command id. send clears that response and writes the
 * pack. onReceived stores the reply's data as the result, so the caller that holds the response
 * returned by send receives the reply.
 */
package com.ralranix.agri.operation.session.session

import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.core.IResponse
import com.ralranix.agri.operation.session.link.Link
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKPack

/**
 * 蓝牙链路上的XRTK协议会话
 */
class BluetoothSession(val link: Link) : BaseSession(link) {

    /**
     * @param command 指令，一般具有唯一指令号，只接受XRTKCommand，其它类型抛出IllegalArgumentException
     */
    override fun send(command: ICommand<*>, endpoint: IEndPoint?): IResponse {

        if (command !is XRTKCommand<*>) {
            throw IllegalArgumentException()
        }

        val response = getResponse(command.commandId)
        // Reset before sending so that a result left over from an earlier call with the same
        // command id is not read as this call's reply.
        response.reset()

        val pack = XRTKPack()
        pack.commandId = command.commandId

        pack.version = command.version
        pack.data = command.data

        link.sendTo(pack)

        return response
    }

    override fun onReceived(pack: IPack, endPoint: IEndPoint?) {
        if (pack !is XRTKPack) {
            return
        }

        val cmdId = pack.commandId
        val version = pack.version
        val data = pack.data

        val response = getResponse(cmdId)
        response.result = data
    }

}
