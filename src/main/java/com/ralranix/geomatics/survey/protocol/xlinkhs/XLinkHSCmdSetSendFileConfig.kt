/*
 * Builds a 20-byte command that carries two IPv4 addresses and two ports. The first address field
 * comes from the sourceIp property, read as a hex string. The second comes from the device's local
 * address, written in reverse byte order. Ports come from the properties, and the companion create
 * fills all four properties in one call.
 */
package com.ralranix.geomatics.survey.protocol.xlinkhs

import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferConverter
import com.ralranix.agri.operation.session.util.HexString
import com.ralranix.geomatics.survey.utils.NetworkUtil

import timber.log.Timber

class XLinkHSCmdSetSendFileConfig : BufferSerializable {

    var sourceIp: String? = null
    var targetIp: String? = null

    var sourcePort: Int = 0
    var targetPort: Int = 0

    override fun getBuffer(): ByteArray {

        // This local address, not the targetIp property, supplies the second IP field. Without a
        // wlan interface the setting geosurvey.phone.address gives it (the tests: this machine).
        val sourceIp = NetworkUtil.getWifiApIpAddress() ?: System.getProperty("geosurvey.phone.address", "192.168.43.1")
        Timber.d(targetIp)
        Timber.d(sourceIp)

        val result = sourceIp.split(".")

        // The local address must split into exactly four dotted parts, and a part that is not a
        // number makes toInt throw.
        if (result.isNullOrEmpty() || result.size != 4)
            throw java.lang.IllegalArgumentException("Invalid sourceIp length")

        val intList = ArrayList<Int>(10)
        result.forEach {
            intList.add(it.toInt())
        }

        // IP bytes are sent in reverse order
        val rtIntList = intList.reversed()

        val byteList = ArrayList<Byte>(10)
        rtIntList.forEach {
            // toByte keeps the low 8 bits, so a part of 200 is stored as -56, which has the same
            // bit pattern.
            byteList.add(it.toByte())
        }

        val rtIpArray = byteList.toByteArray()

        // The sourceIp property is read as hex with its spaces removed, so eight hex digits give
        // the four bytes of the first address field.
        val sIp = HexString.hexStringToBytes(this.sourceIp?.replace(" ", ""))

        val sourceIpLength = sIp?.size ?: 0
        val targetIpLength = rtIpArray.size

        // The checks allow up to four bytes, and copying into a fresh 4-byte array pads a shorter
        // result with trailing zeros.
        if (sourceIpLength > 4 || sourceIpLength < 0)
            throw java.lang.IllegalArgumentException("Invalid sourceIp length")

        if (targetIpLength > 4 || targetIpLength < 0)
            throw java.lang.IllegalArgumentException("Invalid targetIp length")

        // The layout is two marker bytes, a zero U16, two 4-byte addresses, two U16 ports and a
        // zero U32, so 1+1+2+4+4+2+2+4 = 20 bytes fill the buffer exactly.
        val buffer = ByteArray(20)
        val converter = BufferConverter(buffer)
        converter.putU8(0x83)
        converter.putU8(0x85)
        converter.putU16(0)
        converter.putBytes(sIp.copyInto(ByteArray(4)))
        converter.putBytes(rtIpArray.copyInto(ByteArray(4)))
        converter.putU16(this.sourcePort)
        converter.putU16(this.targetPort)
        converter.putU32(0)
        return buffer
    }

    companion object {
        fun create(
            sIP: String,
            tIp: String,
            sPort: Int,
            tPort: Int
        ): XLinkHSCmdSetSendFileConfig {
            val config = XLinkHSCmdSetSendFileConfig()
            config.sourceIp = sIP
            config.targetIp = tIp
            config.sourcePort = sPort
            config.targetPort = tPort

            return config
        }
    }
}
