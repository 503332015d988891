/*
 * Builds the command objects used to read and write XLinkHS configuration. Each factory fills in
 * the address, length, save or source flag and payload of an XLinkHSReadCommand, an
 * XLinkHSWriteCommand or a MESSAGE-type XLinkHSCommand, and types each one by the result class it
 * expects back. The config-mode and net-mode helpers are thin calls into writeConfig and
 * readConfig at fixed addresses. The remote-read and TCP-channel builders instead place a prebuilt
 * packet in a MESSAGE command with an empty address.
 */
package com.ralranix.agri.operation.session.protocol.xlinkhs

import com.ralranix.agri.operation.session.util.BitConvert

class XLinkHSCommands {
    companion object {
        /**
         * These are the values passed to setNetMode, which sends them as a single byte.
         */
        const val NET_MODE_AUTO = 0
        const val NET_MODE_MESH = 1
        const val NET_MODE_MESH_STA = 2

        /**
         * 读配置的参数
         */
        fun readConfigMode(): XLinkHSReadCommand<RawBuffer> {
            return readConfig(0x10, 4)
        }

        /**
         * Writes a fixed four-byte pattern to the four bytes at 0x10 that readConfigMode reads,
         * and exitConfigMode clears those same bytes to zero.
         */
        fun enterConfigMode(): XLinkHSWriteCommand<RawBuffer> {
            return writeConfig(0x10, 4, byteArrayOf(0x88.toByte(), 0x77, 0x66, 0x55))
        }

        fun exitConfigMode(): XLinkHSWriteCommand<RawBuffer> {
            return writeConfig(0x10, 4, byteArrayOf(0, 0, 0, 0))
        }

        /**
         * Only the low byte of mode is sent, so a mode of 258 goes out as 2.
         */
        fun setNetMode(mode: Int): XLinkHSWriteCommand<RawBuffer> {
            return writeConfig(0x20, 1, byteArrayOf(mode.toByte()))
        }

        /**
         * The length is taken from the buffer, so a 6-byte buffer writes 6 bytes, and the save
         * flag defaults to off.
         */
        fun writeConfig(
            address: Int,
            configBuffer: ByteArray,
            save: Boolean = false
        ): XLinkHSWriteCommand<RawBuffer> {
            return writeConfig(address, configBuffer.size, configBuffer, save)
        }

        /**
         * The length is stored as given and is not checked against buffer.size.
         */
        fun writeConfig(
            address: Int,
            length: Int,
            buffer: ByteArray,
            save: Boolean = false
        ): XLinkHSWriteCommand<RawBuffer> {
            val cmd = XLinkHSWriteCommand<RawBuffer>(RawBuffer::class.java)
            cmd.isSave = if (save) 1 else 0
            cmd.address = BitConvert.getS32Bytes(address)
            cmd.length = length
            cmd.payload = buffer
            return cmd
        }

        /**
         * Unlike writeConfig, this always sets the save flag and always targets address 1 with a
         * one-byte payload, and channel keeps only its low byte.
         */
        fun setChannel(channel: Int): XLinkHSWriteCommand<RawBuffer> {
            val cmd = XLinkHSWriteCommand<RawBuffer>(RawBuffer::class.java)
            cmd.isSave = 1
            cmd.address = BitConvert.getS32Bytes(1)
            cmd.length = 1
            cmd.payload = byteArrayOf(channel.toByte())
            return cmd
        }

        fun readConfig(
            address: Int,
            length: Int,
            fromEEPROM: Boolean = false
        ): XLinkHSReadCommand<RawBuffer> {
            val cmd = XLinkHSReadCommand<RawBuffer>(RawBuffer::class.java)
            cmd.from = if (fromEEPROM) 1 else 0
            cmd.address = BitConvert.getS32Bytes(address)
            cmd.length = length
            return cmd
        }

        fun readRemoteConfig(
            address: Int,
            length: Int,
            fromEEPROM: Boolean = false
        ): XLinkHSCommand<RawBuffer> {
            val cmd = XLinkHSCommand<RawBuffer>(XLinkHSCommand.MESSAGE, RawBuffer::class.java)
            cmd.payload = XLinkHSReadPack.create(address, length).buffer
            cmd.length = cmd.payload.size + 2
            cmd.address = byteArrayOf()
            cmd.localPort = 3
            return cmd
        }

        fun openTcpChannel(
            sourceIp: String, sourcePort: Int = 1234, targetIp: String, targetPort: Int = 5555
        ): XLinkHSCommand<XLinkHSExtCmdOpenTcpChannel.Result> {
            val cmd = XLinkHSCommand<XLinkHSExtCmdOpenTcpChannel.Result>(XLinkHSCommand.MESSAGE, XLinkHSExtCmdOpenTcpChannel.Result::class.java)
            cmd.payload = XLinkHSExtCmdOpenTcpChannel.param(
                targetIp, targetPort,
                sourceIp, sourcePort
            )
            cmd.length = cmd.payload.size + 2
            cmd.address = byteArrayOf()
            return cmd
        }
    }


}
