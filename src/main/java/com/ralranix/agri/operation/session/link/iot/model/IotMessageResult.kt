/*
 * Holds a received message that fromJson builds from a Gson JsonObject, with sender details in
 * From. The body travels as Base64 text that getBodyBytes decodes, while the IPack buffer methods
 * send and read nothing.
 */
package com.ralranix.agri.operation.session.link.iot.model

import android.util.Base64
import com.google.gson.JsonObject
import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.util.JsonUtils

class IotMessageResult : IPack {
    var body: String? = null
    var created_at: Int = 0
    var from: From? = null
    var message_id: Int = 0
    var subject: String? = null
    var cause: String? = null
    var error_code: Int = 0

    override fun toString(): String {
        return "IotMessageResult(body=$body, created_at=$created_at, from=$from, message_id=$message_id, subject=$subject, cause=$cause, error_code=$error_code)"
    }

    /**
     * Returns an empty array for a null body, otherwise decodes Base64 without line wrapping, e.g.
     * "AQID" yields bytes 1, 2, 3; malformed text makes Base64.decode throw
     * IllegalArgumentException.
     */
    fun getBodyBytes(): ByteArray {
        if (this.body == null) return byteArrayOf()
        return Base64.decode(this.body, Base64.NO_WRAP)
    }

    override fun getBuffer(): ByteArray {
        return byteArrayOf()
    }

    override fun setBuffer(buffer: ByteArray) {
    }

    class From {
        var device_id: String? = null
        var gateway_id: String? = null
        var model_id: Int = 0
        var type_id: Int = 0

        override fun toString(): String {
            return "From(device_id=$device_id, gateway_id=$gateway_id, model_id=$model_id, type_id=$type_id)"
        }

    }

    companion object {
        fun fromJson(jsonObj: JsonObject): IotMessageResult {
            // JSON keys missing from the object leave the field defaults declared above.
            return JsonUtils.gson.fromJson(jsonObj, IotMessageResult::class.java)
        }
    }
}
