/*
 * Requests the XStation's storage summary. Gson parses the reply into a new instance, and that
 * instance's status, message and data replace the ones in this object; success is set only for
 * status 200.
 */
package com.ralranix.agri.operation.session.protocol.xstation.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.JsonUtils

/** Reads the XStation's storage: used, free and total space, file and folder counts. */
class XStationDeviceStatus : XStationRequest("/device/status"), BufferSerializable, BufferDeserializable {

    var status = 0
    var success = false
    var message = ""
    var data: Data = Data()

    class Data {
        var fileQuantity = 0
        var dirQuantity = 0
        var usedSpace = 0.0
        var freeSpace = 0.0
        var totalSpace = 0.0
        var lastModify = ""
    }

    override fun getBuffer(): ByteArray = JsonUtils.gson.toJson(this).toByteArray()

    override fun setBuffer(buffer: ByteArray) {
        val temp = JsonUtils.gson.fromJson(String(buffer, Charsets.UTF_8), XStationDeviceStatus::class.java)
        status = temp.status
        message = temp.message ?: ""
        // A reply with no data object leaves an empty Data, with counts and sizes of 0 and an
        // empty lastModify, instead of null.
        data = temp.data ?: Data()
        success = status == 200
    }
}
