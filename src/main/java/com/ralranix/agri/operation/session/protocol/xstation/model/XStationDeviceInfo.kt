/*
 * Requests the XStation's device info and decodes the whole JSON reply with Gson into a temporary
 * instance. It then copies status, message and data from that instance into this one.
 */
package com.ralranix.agri.operation.session.protocol.xstation.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.JsonUtils

/** Reads the XStation's identity, versions and camera-parameter version. */
class XStationDeviceInfo : XStationRequest("/device/info"), BufferSerializable, BufferDeserializable {

    var status = 0
    var success = false
    var message = ""
    var data: Data = Data()

    class Data {
        var name = ""
        var deviceId = ""
        var sn = ""
        var type = ""
        var systemVersion = ""
        var firmwareVer = ""
        var hardwareVer = ""
        var updateTime: Long = 0
        var cameraParasVer: Long = 0
        // The only nullable field of Data, so it stays null when the reply leaves it out.
        var cameraParasVerName: String? = null
    }

    override fun getBuffer(): ByteArray = JsonUtils.gson.toJson(this).toByteArray()

    override fun setBuffer(buffer: ByteArray) {
        val temp = JsonUtils.gson.fromJson(String(buffer, Charsets.UTF_8), XStationDeviceInfo::class.java)
        status = temp.status
        // Gson can leave non-null Kotlin properties null when a key is missing, so message and
        // data fall back to an empty string and an empty Data.
        message = temp.message ?: ""
        data = temp.data ?: Data()
        // Only status 200 counts as success.
        success = status == 200
    }
}
