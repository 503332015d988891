/*
 * Models the "/task/restart" request, which getBuffer sends as this object's JSON from the shared
 * Gson instance.
 */
package com.ralranix.agri.operation.session.protocol.xstation.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.JsonUtils

class FlightTaskDecodeRestart:XStationRequest("/task/restart"), BufferSerializable,BufferDeserializable {

	var success: Boolean = false

	/**
	 * Any reply sets success to true; the body is only printed and never checked.
	 */
	override fun setBuffer(buffer: ByteArray) {
		println("TAG result=${String(buffer)}")
		success = true
	}

	override fun getBuffer(): ByteArray {
		return JsonUtils.gson.toJson(this).toByteArray()
	}

}
