/*
 * Models the request for the "/task/list" path and decodes its JSON reply into a list of task
 * files and a total count. getBuffer turns this whole object into JSON with the shared Gson
 * instance. setBuffer parses a reply into a temporary FlightTask and copies its files and total
 * into this instance's data. A caller holding this object therefore sees the reply's contents once
 * setBuffer returns.
 */
package com.ralranix.agri.operation.session.protocol.xstation.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.JsonUtils

class FlightTask:XStationRequest("/task/list"), BufferSerializable,BufferDeserializable {

	var data: Data = Data()

	override fun setBuffer(buffer: ByteArray) {
		val result = String(buffer)
		println("TAG result:$result")
		val temp = JsonUtils.gson.fromJson(result, FlightTask::class.java)
		data.files = temp.data.files
		data.total = temp.data.total


	}

	override fun getBuffer(): ByteArray {
		return JsonUtils.gson.toJson(this).toByteArray()
	}

	override fun toString(): String {
		return "FlightTask(data=$data)"
	}

	inner class Data{
		var files: List<File> = ArrayList()
		var total: Int = 0

		override fun toString(): String {
			return "Data(files=$files, total=$total)"
		}
	}

	/**
	 * Gson fills each property by matching its name to a JSON key of a file entry, so renaming a
	 * property changes which key it reads.
	 */
	data class File(
		val id: String,
		val taskName: String,
		val uuid: String,
		val createTime: Long,
		val finishedTime: Long,
		val state: Int,
		val dataSize: Double,
		val fileName: String,
		val isCleaned: Int,
		val lastWriteTime: Long,
		val taskUpLoadTime: Long,
		val bounds: List<Bound>,
		val cameraType: String?,
		val cameraMode: String,
		val cameraVersion: String,
		val height: Double,
		val speed: Double,
		val pixels: String,
		val mode: Int,
		val modeName: String?,
		val resolution: Double,
		val area: Double,
		val photoNum: String,
		val hasRawData: Boolean
	)

	data class Bound(
		val alt: Double,
		val lat: Double,
		val lng: Double
	)
}
