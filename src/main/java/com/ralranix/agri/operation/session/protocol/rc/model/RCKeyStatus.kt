/*
 * Represents one key event from the remote as two bytes, the key code and then the status, and
 * turns them into readable names for logging. setBuffer and getBuffer use the same two-byte order,
 * and both fields stay at -1 until a buffer is read. The companion holds the key codes 0 to 19,
 * the status codes 0 to 3 and the lookups that toString uses.
 */
package com.ralranix.agri.operation.session.protocol.rc.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferConverter

class RCKeyStatus : BufferSerializable, BufferDeserializable {
    /**
     * -1 lies outside every key and status code, which marks an instance that has not yet been
     * filled from a buffer.
     */
    var key: Int = -1
    var status: Int = -1

    override fun getBuffer(): ByteArray {
        return BufferConverter(2).apply {
            putU8(key)
            putU8(status)
        }.buffer()
    }

    /**
     * Example: the bytes 10 and 2 give key A with status LONG_PRESSED.
     */
    override fun setBuffer(buffer: ByteArray) {
        BufferConverter(buffer).apply {
            key = getU8()
            status = getU8()
        }
    }

    companion object {
        const val KEY_YAW_R = 0
        const val KEY_YAW_L = 1
        const val KEY_SPRAY_UP = 2
        const val KEY_SPRAY_DOWN = 3
        const val KEY_FORWARD = 4
        const val KEY_BACKWARD = 5
        const val KEY_LEFT = 6
        const val KEY_RIGHT = 7
        const val KEY_TALK = 8
        const val KEY_RETURN = 9
        const val KEY_A = 10
        const val KEY_B = 11
        const val KEY_AB = 12
        const val KEY_MID = 13
        const val KEY_VELOCITY_UP = 14
        const val KEY_VELOCITY_DOWN = 15
        const val KEY_VELOCITY = 16
        const val KEY_SPRAY = 17
        const val KEY_THROTTLE_UP = 18
        const val KEY_THROTTLE_DOWN = 19

        const val STATUS_NORMAL = 0x00
        const val STATUS_PRESSED = 0x01
        const val STATUS_LONG_PRESSED = 0x02
        const val STATUS_DOUBLE_PRESSED = 0x03

        /**
         * Codes without a branch fall through to UNKNOWN_KEY with the number, so 25 gives
         * UNKNOWN_KEY(25).
         */
        fun getKeyString(key: Int): String {
            return when (key) {
                KEY_YAW_R -> "YAW_R"
                KEY_YAW_L -> "YAW_L"
                KEY_SPRAY_UP -> "SPRAY_UP"
                KEY_SPRAY_DOWN -> "SPRAY_DOWN"
                KEY_FORWARD -> "FORWARD"
                KEY_BACKWARD -> "BACKWARD"
                KEY_LEFT -> "LEFT"
                KEY_RIGHT -> "RIGHT"
                KEY_RETURN -> "RETURN"
                KEY_A -> "A"
                KEY_B -> "B"
                KEY_AB -> "AB"
                KEY_MID -> "MID "
                KEY_VELOCITY_UP -> "VELOCITY_UP "
                KEY_VELOCITY_DOWN -> "VELOCITY_DOWN "
                KEY_VELOCITY -> "VELOCITY "
                KEY_SPRAY -> "SPRAY "
                KEY_THROTTLE_UP -> "THROTTLE_UP "
                KEY_THROTTLE_DOWN -> "THROTTLE_DOWN "
                else -> "UNKNOWN_KEY($key)"
            }
        }

        /**
         * Maps status codes to names; any other value, such as 4, gives UNKNOWN_STATUS(4).
         */
        fun getStatusString(status: Int): String {
            return when (status) {
                STATUS_NORMAL -> "NORMAL"
                STATUS_PRESSED -> "PRESSED"
                STATUS_LONG_PRESSED -> "LONG_PRESSED"
                STATUS_DOUBLE_PRESSED -> "DOUBLE_PRESSED"
                else -> "UNKNOWN_STATUS($status)"
            }
        }
    }

    /**
     * With the bytes 10 and 2 this yields RCKeyStatus(key=A, status=LONG_PRESSED).
     */
    override fun toString(): String {
        return "RCKeyStatus(key=${Companion.getKeyString(key)}, status=${Companion.getStatusString(status)})"
    }
}
