/*
 * Switches a device into or out of configuration mode by wrapping a fixed 12-byte write frame in
 * an RCPack, sending it over the given link and waiting on the given response.
 */
package com.ralranix.agri.operation.session.protocol.xlinkhs

import com.ralranix.agri.operation.session.core.ILink
import com.ralranix.agri.operation.session.core.IResponse
import com.ralranix.agri.operation.session.protocol.rc.RCPack

object XLinkHSOnBoardCommand {

    val ENTER_CONFIG_MODE_FRAME = byteArrayOf(
        0x81.toByte(),0x00,0x04,0x00,
        0x10,0x00,0x00,0x00,
        0x88.toByte(),0x77,0x66,0x55
    )

    val EXIT_CONFIG_MODE_FRAME = byteArrayOf(
        0x81.toByte(),0x00,0x04,0x00,
        0x10,0x00,0x00,0x00,
        0,0,0,0
    )

    /**
     * 使设备进入配置模式
     */
    fun enterConfigMode(link: ILink, response: IResponse): Boolean {
        // Returns the result of response.await(5000L), not the outcome of sendTo; the two commands
        // differ only in the last four frame bytes.
        link.sendTo(pack = RCPack.create(0, 2, payload = XLinkHSWritePack.from(ENTER_CONFIG_MODE_FRAME).buffer))
        return response.await(5000L)
    }

    /**
     * 使数传退出配置模式
     */
    fun exitConfigMode(link: ILink, response: IResponse): Boolean {
        link.sendTo(pack = RCPack.create(0, 2, payload = XLinkHSWritePack.from(EXIT_CONFIG_MODE_FRAME).buffer))
        return response.await(5000L)
    }
}
