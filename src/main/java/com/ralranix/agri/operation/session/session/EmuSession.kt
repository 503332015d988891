/*
 * Wraps FCCommand frames and XLinkHSReadCommand payloads in EmuPack messages for the link.
 * FCCommand sends use the per-command BaseSession response, while XLinkHSReadCommand sends use the
 * single xlinkhsResponse. onReceived takes a RawBufferPack, parses its buffer first as an EmuPack
 * and then as an FCCommand, and stores the command data in the response for that command number.
 */
package com.ralranix.agri.operation.session.session

import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.core.IResponse
import com.ralranix.agri.operation.session.core.RawBufferPack
import com.ralranix.agri.operation.session.link.Link
import com.ralranix.agri.operation.session.protocol.emu.EmuPack
import com.ralranix.agri.operation.session.protocol.fc.FCCommand
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSReadCommand

/**
 * 模拟器协议会话
 */
class EmuSession(private val link: Link) : BaseSession(link) {

    private val xlinkhsResponse = Response()

    /**
     * @param command FCCommand或XLinkHSReadCommand，其它类型直接返回xlinkhsResponse
     */
    override fun send(command: ICommand<*>, endpoint: IEndPoint?): IResponse {

        if (command is FCCommand<*>) {
            val response = getResponse(command.cmd)
            response.reset()

            val frame = command.buffer

            val pack = EmuPack()
            pack.prefix = EmuPack.PREFIX_MESSAGE
            pack.retry = 0
            pack.length = frame.size
            // Both command kinds need an endpoint: a null endpoint throws NullPointerException
            // before the pack is sent.
            pack.address = endpoint!!.getAddress()
            pack.payload = frame

            link.sendTo(pack)

            return response
        } else if (command is XLinkHSReadCommand) {
            xlinkhsResponse.reset()
            val data = command.payload
            val pack = EmuPack()
            pack.prefix = EmuPack.PREFIX_MESSAGE
            pack.retry = 0
            pack.length = data.size
            pack.address = endpoint!!.getAddress()
            pack.payload = data
            link.sendTo(pack)
            return xlinkhsResponse
        }

        return xlinkhsResponse
    }

    override fun onReceived(pack: IPack, endPoint: IEndPoint?) {
        // The cast sits outside the try, so any other pack type throws ClassCastException to the
        // caller of onReceived.
        val raw = pack as RawBufferPack
        // Failures while parsing the EmuPack or the FCCommand are dropped, and no response is
        // updated.
        try {
            val parsedPack = EmuPack()
            parsedPack.buffer = pack.buffer
            val data = parsedPack.payload
            val command = FCCommand.from(data!!)
            val cmdId = command.cmd
            val value = command.data
            val response = getResponse(cmdId)
            response.result = value
        } catch (e: Exception) {
        }
    }
}
