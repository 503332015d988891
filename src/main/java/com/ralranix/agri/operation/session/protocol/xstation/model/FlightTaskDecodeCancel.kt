/*
 * Models the "/task/cancel" request and decodes its JSON reply. setBuffer reads status and
 * message, and sets success only when status is 200.
 */
package com.ralranix.agri.operation.session.protocol.xstation.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.JsonUtils

import org.json.JSONObject

class FlightTaskDecodeCancel:XStationRequest("/task/cancel"), BufferSerializable,BufferDeserializable {
	var status:Int = 0
	var success: Boolean = false
	var message :String = ""
	override fun setBuffer(buffer: ByteArray) {
		val result = String(buffer)
		println("TAG result:$result")
		status = JSONObject(result).getInt("status")
		// If "message" is missing, this throws after status is already set, so success keeps its
		// previous value.
		message = JSONObject(result).getString("message")
		success = status == 200
	}

	override fun getBuffer(): ByteArray {
		return JsonUtils.gson.toJson(this).toByteArray()
	}

}
