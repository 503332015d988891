/*
 * Packs and unpacks the payload used to open a TCP channel. The param function converts two
 * address strings through MeshAddress and fills a Param with them and the ports, and result
 * decodes a reply into a Result. Both sides use the same field order after a 4-byte header: source
 * address, target address, source port, target port.
 */
package com.ralranix.agri.operation.session.protocol.xlinkhs

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferConverter

import java.util.Arrays

class XLinkHSExtCmdOpenTcpChannel {
    companion object {
        fun param(source_ip: String, source_port: Int, target_ip: String, target_port: Int): ByteArray {
            return Param().apply {
                sourceIp = MeshAddress(source_ip).data
                targetIp = MeshAddress(target_ip).data
                sourcePort = source_port
                targetPort = target_port
            }.buffer
        }

        fun result(buffer: ByteArray) = Result().apply {
            setBuffer(buffer)
        }
    }

    class Param: BufferSerializable {
        /**
         * Writes two marker bytes and two empty bytes, then the 4-byte source and target addresses
         * and two 16-bit ports, for 16 bytes of fields in all.
         */
        override fun getBuffer(): ByteArray = BufferConverter(20).also {
                it.putU8(131)
                it.putU8(133)
                it.skip(2)
                it.putBytes(sourceIp)
                it.putBytes(targetIp)
                it.putU16(sourcePort)
                it.putU16(targetPort)
            }.buffer()

        var sourcePort = 0
        var targetPort = 0
        var sourceIp = ByteArray(4)
        var targetIp = ByteArray(4)
    }

    class Result: BufferDeserializable {
        override fun setBuffer(buffer: ByteArray) {
            BufferConverter(buffer).run {
                // Skips the 4-byte header, then reads the fields in the order Param writes them.
                offset(4)
                sourceIp = getBytes(4)
                targetIp = getBytes(4)
                sourcePort = getU16()
                targetPort = getU16()
            }
        }

        var sourcePort = 0
        var targetPort = 0
        var sourceIp = ByteArray(4)
        var targetIp = ByteArray(4)

        override fun toString(): String {
            // Arrays.toString prints the address bytes as signed numbers, so an address byte of
            // 192 appears as -64.
            return "Result(source_ip=${Arrays.toString(sourceIp)}," +
                    " target_ip=${Arrays.toString(targetIp)}, source_port=$sourcePort," +
                    " target_port=$targetPort)"
        }
    }
}
