/*
 * Models the /device/setName exchange: getBuffer turns the object into JSON bytes to send, and
 * setBuffer fills status, message and success from the device's JSON reply.
 */
package com.ralranix.agri.operation.session.protocol.xstation.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.JsonUtils
import org.json.JSONObject

class XStationSetName : XStationRequest("/device/setName"), BufferSerializable, BufferDeserializable {

    var status = 0
    var success = false
    var message = ""

    override fun setBuffer(buffer: ByteArray) {
        val result = String(buffer, Charsets.UTF_8)
        println("TAG result:$result")

        // getInt and getString throw JSONException when a key is missing, so a reply without them
        // stops here and success keeps its old value.
        status = JSONObject(result).getInt("status")
        message = JSONObject(result).getString("message")
        success = status == 200
    }

    override fun getBuffer(): ByteArray {
        return JsonUtils.gson.toJson(this).toByteArray()
    }

}
