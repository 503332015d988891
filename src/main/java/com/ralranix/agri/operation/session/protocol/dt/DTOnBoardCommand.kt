/*
 * Sends one of two fixed frames, wrapped by DTWritePack.from, over an ILink and reports whether
 * the IResponse signalled within the wait. Each call resets the response before sending, so a
 * signal left over from an earlier exchange is not counted as this frame's reply.
 */
package com.ralranix.agri.operation.session.protocol.dt

import com.ralranix.agri.operation.session.core.ILink
import com.ralranix.agri.operation.session.core.IResponse

object DTOnBoardCommand {
    private val ENTER_CONFIG_MODE_FRAME = byteArrayOf(
        0x81.toByte(), 0x00, 0x04, 0x00, 0x10, 0x00, 0x00, 0x00, 0x88.toByte(), 0x77, 0x66, 0x55
    )

    private val EXIT_CONFIG_MODE_FRAME = byteArrayOf(
        0x81.toByte(), 0x00, 0x04, 0x00, 0x10, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    )

    fun enterConfigMode(link: ILink, response: IResponse): Boolean {
        response.reset()
        link.sendTo(DTWritePack.from(ENTER_CONFIG_MODE_FRAME))
        // Returns response.await's result for a limit of 5_000; a false result leaves the device
        // state unknown to the caller.
        return response.await(5_000)
    }

    fun exitConfigMode(link: ILink, response: IResponse): Boolean {
        response.reset()
        link.sendTo(DTWritePack.from(EXIT_CONFIG_MODE_FRAME))
        return response.await(5_000)
    }
}
