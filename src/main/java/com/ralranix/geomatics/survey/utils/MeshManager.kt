/*
 * Derives mesh network settings from the logged-in account's user id: a hex mesh ID, a radio
 * channel and a 10.x.x.x address. It also builds device addresses from a CRC of each device id.
 * getMeshAddress reuses getMeshID's hex text, so both always follow the same user id, read from
 * AccountManager at call time.
 */
package com.ralranix.geomatics.survey.utils

import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.operation.session.util.BufferConverter
import com.ralranix.agri.operation.session.util.CRC
import com.ralranix.agri.operation.session.util.HexString
import timber.log.Timber

/**
 * Description: MESH Manager
 */
object MeshManager {

    fun getMeshID(): String {
        val meshID = AccountManager.getInstance().user.id
        // The id is packed as an unsigned 32-bit value into four bytes, so the hex text has eight
        // characters.
        val meshIDBuf = BufferConverter(ByteArray(4)).putU32(meshID).buffer()

        val sMeshID = HexString.valueOf(meshIDBuf, "")

        Timber.d("Mesh ID: $sMeshID")

        return sMeshID
    }

    fun getMeshChannel(): Int {
        val mb = AccountManager.getInstance().user.id
        // The modulo keeps the channel between 1 and 15 for a non-negative id; for example, id 31
        // gives 31 % 15 + 1 = 2.
        val channel = mb % 15 + 1
        Timber.d("Mesh Channel: $channel")
        return channel.toInt().apply { Timber.d("channel:${this}") }
    }

    fun getMeshAddress(): String {
        val sMeshID = getMeshID()
        val bMeshID = ByteArray(4)

        bMeshID[0] = Integer.parseInt(sMeshID.substring(0, 2), 16).toByte()
        bMeshID[1] = Integer.parseInt(sMeshID.substring(2, 4), 16).toByte()
        bMeshID[2] = Integer.parseInt(sMeshID.substring(4, 6), 16).toByte()
        bMeshID[3] = Integer.parseInt(sMeshID.substring(6, 8), 16).toByte()

        // Uses bytes 2, 1 and 0 in reverse order and drops byte 3; for hex "01020304" this gives
        // 10.3.2.1.
        val sMeshAddress =
            "10." + (bMeshID[2].toInt() and 0xff) + "." + (bMeshID[1].toInt() and 0xff) + "." + (bMeshID[0].toInt() and 0xff)

        Timber.d("Mesh Address: $sMeshAddress")

        return sMeshAddress
    }


    //注意最大只有255个
    fun buildDeviceIP(deviceType: Int, deviceId: ByteArray): String {
        val bMeshAddress = CRC.crc16(deviceId)

        // deviceType is masked to its low byte, so 257 and 1 give the same second octet. The last
        // two octets are the two CRC bytes.
        val sMeshAddress =
            "10." + (deviceType and 0xff) + "." + (bMeshAddress[0].toInt() and 0xff) + "." + (bMeshAddress[1].toInt() and 0xff)

        Timber.d("Device IP: $sMeshAddress")

        return sMeshAddress
    }

    fun buildDeviceIP(deviceType: Int, deviceId: String?): String {
        // A null or empty id falls back to one fixed id, so all such devices of the same type get
        // the same address.
        val id = if (deviceId.isNullOrEmpty()) "FFFFFFFFFFFFFFFFFFFFFFFF" else deviceId
        return buildDeviceIP(deviceType, HexString.toBytes(id))
    }


    fun getBroadcastAddress(): String {
        return "10.255.255.255"
    }

    fun getMeshIDPairing(): String {
        return "FFFFFFFF"
    }


    /** Property forms of the getters above, as callers read them. */
    val meshChannel: Int
        /**
         * JvmName renames these getters because their default JVM names would clash with the
         * getMeshChannel, getMeshAddress and getBroadcastAddress functions.
         */
        @JvmName("meshChannelValue") get() = getMeshChannel()
    val meshAddress: String
        @JvmName("meshAddressValue") get() = getMeshAddress()
    val broadcastAddress: String
        @JvmName("broadcastAddressValue") get() = getBroadcastAddress()
}
