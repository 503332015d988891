/*
 * Asks the XStation for its wireless connection state by sending the url and params as Gson JSON.
 * The answer is judged only by its status code, not by any data field.
 */
package com.ralranix.agri.operation.session.protocol.xstation.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.JsonUtils
import org.json.JSONObject

/** Asks whether the XStation's wireless network is connected. */
class XStationNetworkConnected : XStationRequest("/wireless/connected"), BufferSerializable, BufferDeserializable {

    var status = 0
    var success = false
    var message = ""

    override fun getBuffer(): ByteArray = JsonUtils.gson.toJson(this).toByteArray()

    override fun setBuffer(buffer: ByteArray) {
        val json = JSONObject(String(buffer, Charsets.UTF_8))
        // A missing status parses as 0 through optInt, which counts as a failure.
        status = json.optInt("status")
        message = json.optString("message")
        // Only status 200 counts as success.
        success = status == 200
    }
}
