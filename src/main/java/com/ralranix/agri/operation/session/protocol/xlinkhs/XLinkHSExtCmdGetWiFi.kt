/*
 * Decodes an SSID and a password from a reply laid out as a 4-byte header, two 16-bit lengths, a
 * 64-byte SSID field and a 32-byte password field.
 */
package com.ralranix.agri.operation.session.protocol.xlinkhs

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.util.BufferConverter

class XLinkHSExtCmdGetWiFi : BufferDeserializable {
    var ssid: String? = null
    var password: String? = null

    override fun setBuffer(buffer: ByteArray) {
        BufferConverter(buffer).run {
            offset(4)
            val bssid_len = getU16()
            val passwd_len = getU16()
            val bssid = getBytes(64)
            val passwd = getBytes(32)
            // A length larger than its field leaves that property unchanged, which is null on a
            // fresh object.
            if (bssid_len <= 64) {
                ssid = String(bssid, 0, bssid_len)
            }
            if (passwd_len <= 32) {
                password = String(passwd, 0, passwd_len)
            }
        }
    }
}
