/*
 * Sends a storage format request whose type travels in the Gson JSON body along with the url and
 * params. The reply's status and message are read with org.json.
 */
package com.ralranix.agri.operation.session.protocol.xstation.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.JsonUtils
import org.json.JSONObject

/** Formats the XStation's storage: type 2 clears images and caches, 3 also deletes flight data. */
class XStationFormat : XStationRequest("/device/format"), BufferSerializable, BufferDeserializable {
    /**
     * Defaults to 2, the lighter format; set it to 3 before getBuffer to also delete flight data.
     */
    var type: Int = 2

    var status = 0
    var success = false
    var message = ""

    override fun getBuffer(): ByteArray = JsonUtils.gson.toJson(this).toByteArray()

    override fun setBuffer(buffer: ByteArray) {
        val json = JSONObject(String(buffer, Charsets.UTF_8))
        status = json.optInt("status")
        message = json.optString("message")
        // Only status 200 counts as success.
        success = status == 200
    }
}
