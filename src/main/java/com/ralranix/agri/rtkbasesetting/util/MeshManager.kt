/*
 * Turns a numeric id into mesh settings: a byte-reversed eight-digit hex ID, a channel and a
 * 10.x.y.z address, plus fixed broadcast and pairing values.
 */
package com.ralranix.agri.rtkbasesetting.util

import com.ralranix.agri.operation.session.util.HexString

object MeshManager {
    /**
     * Zero-pads the hex text to eight digits, then emits its byte pairs last to first: "1A2B3C"
     * gives "001A2B3C", then "3C2B1A00".
     */
    fun getMeshID(id: Long): String {
        return HexString.valueOf(id, false).run hex@{
            var c = 8 - length
            StringBuilder().run {
                while (c-- > 0) {
                    append("0")
                }
                append(this@hex)
                val padded = toString()
                clear()
                append(padded, 6, 8).append(padded, 4, 6).append(padded, 2, 4).append(padded, 0, 2).toString()
            }
        }
    }

    /**
     * For example, id 31 gives 31 % 15 + 1 = 2, and non-negative ids map to 1..15.
     */
    fun getMeshChannel(id: Long): Int {
        return (id % 15 + 1).toInt()
    }

    fun getMeshAddress(id: Long): String {
        getMeshID(id).run {
            return ByteArray(4).run {
                this[0] = Integer.parseInt(substring(0, 2), 16).toByte()
                this[1] = Integer.parseInt(substring(2, 4), 16).toByte()
                this[2] = Integer.parseInt(substring(4, 6), 16).toByte()
                this[3] = Integer.parseInt(substring(6, 8), 16).toByte()
                "10.${this[2].toInt() and 0xFF}.${this[1].toInt() and 0xFF}.${this[0].toInt() and 0xFF}"
            }
        }
    }

    fun getBroadcastAddress(): String {
        return "10.255.255.255"
    }

    fun getMeshIDPairing(): String {
        return "FFFFFFFF"
    }
}
