/*
 * Carries FCCommand frames inside DTMessagePack messages over a link, and also reads and writes
 * the board's on-board profile. A message reply is parsed back into an FCCommand, and its data is
 * stored in the BaseSession response keyed by that command number. Write and read replies both go
 * into the single onBoardResponse, so only one on-board read or write can be awaited at a time.
 * Each on-board call resets that response, sends a pack and waits up to 5000 ms for a reply.
 */
package com.ralranix.agri.operation.session.session

import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.core.IResponse
import com.ralranix.agri.operation.session.link.Link
import com.ralranix.agri.operation.session.protocol.dt.DTMessagePack
import com.ralranix.agri.operation.session.protocol.dt.DTOnBoardProfile
import com.ralranix.agri.operation.session.protocol.dt.DTPack
import com.ralranix.agri.operation.session.protocol.dt.DTReadPack
import com.ralranix.agri.operation.session.protocol.dt.DTWritePack
import com.ralranix.agri.operation.session.protocol.fc.FCCommand

import java.io.IOException
import java.util.concurrent.TimeoutException

class DTSession(val link: Link) : BaseSession(link) {

    private val onBoardResponse = Response()

    private val deviceInfo = HashMap<String, Any>()

    /**
     * @param command 指令，一般具有唯一指令号，只接受FCCommand，其它类型抛出IllegalArgumentException
     */
    override fun send(command: ICommand<*>, endpoint: IEndPoint?): IResponse {

        if (command !is FCCommand<*>) {
            throw IllegalArgumentException()
        }

        val response = getResponse(command.cmd)
        response.reset()

        val pack = DTMessagePack()
        // The endpoint is required: a null endpoint throws NullPointerException before anything is
        // sent to the link.
        pack.address = endpoint!!.getAddress()
        pack.option = 0
        pack.payload = command.buffer

        link.sendTo(pack)

        return response
    }

    override fun onReceived(pack: IPack, endPoint: IEndPoint?) {
        if (pack !is DTPack) {
            return
        }

        when (pack.prefix) {
            DTPack.PREFIX_MESSAGE -> {
                (pack as DTMessagePack).address
                // Any failure while parsing the payload is swallowed, so a malformed message
                // leaves every response unchanged.
                try {
                    val command = FCCommand<Any>()
                    command.buffer = pack.payload!!
                    val response = getResponse(command.cmd)
                    response.result = command.data
                } catch (e: Exception) {

                }
            }
            DTPack.PREFIX_WRITE -> {
                debug("recv write, $pack")
                onBoardResponse.result = (pack as DTWritePack).payload
            }
            DTPack.PREFIX_READ -> {
                debug("recv read, $pack")
                onBoardResponse.result = (pack as DTReadPack).payload
            }
        }
    }

    /**
     * 读取板载配置
     */
    private fun readOnBoardConfig(address: Int, length: Int): ByteArray {
        onBoardResponse.reset()

        // The test runs before the decrement, so the body runs three times (retry 3, 2, 1) and the
        // debug line prints 2, 1, 0. A timeout on each attempt is caught here, and the final throw
        // is reached only after all three attempts fail.
        var retry = 3
        while (retry-- > 0) {
            try {
                val pack = DTReadPack.create(address, length)
                link.sendTo(pack)
                if (!onBoardResponse.await(5000)) {
                    throw TimeoutException("Read config Timeout")
                }
                return onBoardResponse.result
            } catch (e: Exception) {
                debug("read onBoard config, retry=$retry")
            }
        }

        throw TimeoutException("Read config Timeout")
    }

    /**
     * 写板载配置
     */
    private fun writeOnBoardProfile(profile: DTOnBoardProfile?, address: Int, length: Int): Boolean {
        if (profile == null) {
            throw NullPointerException("profile")
        }

        // A profile shorter than 8 bytes is rejected before the response is reset or any pack is
        // sent.
        if (profile.toBytes()!!.size < 8) {
            throw IOException("Invalid Length of Config")
        }
        onBoardResponse.reset()

        val pack = DTWritePack.create(address, length, profile.toBytes(), true)
        link.sendTo(pack)

        // Success only means that some write or read reply arrived within 5 s. The reply's payload
        // is not inspected.
        if (onBoardResponse.await(5000)) {
            return true
        } else {
            throw TimeoutException("Write profile Timeout")
        }
    }

    fun getDeviceInfo(): HashMap<String, Any> {
        // The opened flag is refreshed on each call. The returned map is the live field, so
        // callers share it.
        deviceInfo["opened"] = isOpened()
        return deviceInfo
    }

    override fun initConfig() {

    }
}
