/*
 * Models the /wireless/list exchange: setBuffer decodes the device's JSON reply into the networks
 * held in data, together with status and message, and getBuffer serializes the object with Gson.
 */
package com.ralranix.agri.operation.session.protocol.xstation.model

import com.google.gson.Gson
import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.JsonUtils

class XStationWireless : XStationRequest("/wireless/list"), BufferSerializable, BufferDeserializable {

    var status = 0
    var success = false
    var data: Data = Data()
    var message = ""

    override fun getBuffer(): ByteArray {
        return JsonUtils.gson.toJson(this).toByteArray()
    }

    override fun setBuffer(buffer: ByteArray) {
        val result = String(buffer, Charsets.UTF_8)
        // The response carries wireless passwords, so only its size is printed
        println("TAG result: ${buffer.size} bytes")

        // Decodes the whole reply into a separate instance and copies its fields across, so this
        // object keeps its own Data instance and only the list inside it is replaced.
        val temp = Gson().fromJson(result, XStationWireless::class.java)
        data.wirelesses = temp.data.wirelesses
        status = temp.status
        message = temp.message
        // success is derived rather than read: a reply with status 404 gives false even when it
        // includes networks.
        success = status == 200
    }

    class Data {
        var wirelesses: List<Wireless> = mutableListOf()
    }

    /**
     * One network entry from the reply; only ssid is declared non-null, and isRem is a plain
     * boolean.
     */
    data class Wireless(
        val ssid: String,
        val password: String?,
        val networkType: String?,
        val auth: String?,
        val encryption: String?,
        val isRem: Boolean
    )

}
