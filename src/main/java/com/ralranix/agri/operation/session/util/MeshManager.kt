/*
 * Derives mesh IDs, channels and 10.x.x.x addresses from a user ID, and device addresses from a
 * CRC of a device ID.
 */
package com.ralranix.agri.operation.session.util

object MeshManager {
    fun getMeshID(userId: Long): String {
        var bc = BufferConverter(ByteArray(4))
        // The ID is rendered from these four bytes, and getMeshAddress parses it back as four hex
        // pairs.
        bc.putU32(userId)
        return HexString.valueOf(bc.buffer(), "")
    }

    fun getMeshChannel(userId: Long): Int{
        // Maps IDs to channels 1 to 15, e.g. 31 % 15 + 1 = 2.
        return (userId % 15 + 1).toInt()
    }

    fun getMeshAddress(userId: Long): String {
        val meshID = getMeshID(userId)

        val b = ByteArray(4)
        b[0] = Integer.parseInt(meshID.substring(0, 2), 16).toByte()
        b[1] = Integer.parseInt(meshID.substring(2, 4), 16).toByte()
        b[2] = Integer.parseInt(meshID.substring(4, 6), 16).toByte()
        b[3] = Integer.parseInt(meshID.substring(6, 8), 16).toByte()
        // The first parsed byte is dropped and the rest are reversed, e.g. mesh ID 0A0B0C0D gives
        // 10.12.11.10.
        return "10." + (b[2].toInt() and 0xFF) + "." + (b[1].toInt() and 0xFF) + "." + (b[0].toInt() and 0xFF)
    }

    fun getBroadcastAddress(): String {
        return "10.255.255.255"
    }

    fun getMeshIDPairing(): String {
        return "FFFFFFFF"
    }

    fun buildDeviceIP(deviceType: Int, deviceId: ByteArray): String{
        val addr = CRC.crc16(deviceId)
        // The second octet is the device type's low byte, and the last two are the CRC bytes.
        return "10.${deviceType and 0xff}.${addr[0].toInt() and 0xff}.${addr[1].toInt() and 0xff}"
    }

    fun buildDeviceIP(deviceType: Int, deviceId: String?): String{
        // A null or empty ID falls back to twelve 0xFF bytes before hashing.
        val did = deviceId?.let {
            if (it.isEmpty()) {
                "FFFFFFFFFFFFFFFFFFFFFFFF"
            } else {
                it
            }
        }?: "FFFFFFFFFFFFFFFFFFFFFFFF"

        return buildDeviceIP(deviceType, HexString.toBytes(did))
    }
}
