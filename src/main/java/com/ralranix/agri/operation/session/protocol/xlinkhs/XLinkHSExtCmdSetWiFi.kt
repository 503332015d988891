/*
 * Encodes an SSID and a password into a fixed 104-byte buffer. The buffer starts with an 8-byte
 * header of two marker bytes, a 16-bit 1 and the two byte lengths, followed by a 64-byte SSID
 * field and a 32-byte password field. This is the same layout that XLinkHSExtCmdGetWiFi reads
 * back.
 */
package com.ralranix.agri.operation.session.protocol.xlinkhs

import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferConverter

class XLinkHSExtCmdSetWiFi : BufferSerializable {
    override fun getBuffer(): ByteArray {
            // The lengths are UTF-8 byte counts, not characters, and a null value gives length 0
            // and an all-zero field.
            val bssid = ssid?.toByteArray()
            val passwd = password?.toByteArray()
            val bssidLen = bssid?.size ?: 0
            val passwdLen = passwd?.size ?: 0
            if (bssidLen > 64 || bssidLen < 0) {
                throw IllegalArgumentException("Invalid SSID cloumns")
            }
            if (passwdLen > 64 || passwdLen < 0) {
                throw IllegalArgumentException("Invalid PASSWORD cloumns")
            }
            val buffer = ByteArray(8 + 64 + 32)
            BufferConverter(buffer).run {
                putU8(131)
                putU8(131)
                putU16(1)
                putU16(bssidLen)
                putU16(passwdLen)

                // copyInto pads with zeros, so a 4-byte SSID fills bytes 0 to 3 and leaves bytes 4
                // to 63 as zero.
                putBytes(bssid?.copyInto(ByteArray(64)) ?: ByteArray(64))
                putBytes(passwd?.copyInto(ByteArray(32)) ?: ByteArray(32))
            }
            return buffer
        }

    var ssid: String? = null
    var password: String? = null

    companion object {
        fun create(ssid: String, password: String): XLinkHSExtCmdSetWiFi {
            return XLinkHSExtCmdSetWiFi().apply {
                this.ssid = ssid
                this.password = password
            }
        }
    }
}
