/*
 * Describes the "/wireless/status" request and holds its decoded reply. setBuffer parses the JSON
 * text into a temporary instance with Gson and copies status, message and data onto this object,
 * deriving success from the status code. getBuffer turns this object back into JSON bytes, so
 * setBuffer must run before the reply fields carry anything but their defaults.
 */
package com.ralranix.agri.operation.session.protocol.xstation.model

import com.google.gson.Gson
import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.JsonUtils

class XStationWirelessStatus : XStationRequest("/wireless/status"), BufferSerializable, BufferDeserializable {


    /**
     * Gson fills these properties by matching JSON keys to the property names, so renaming one
     * changes which key it is read from.
     */
    data class Data(
        var auth: String?,
        var bssid: String?,
        var channel: Int,
        var conMode: String?,
        var description: String?,
        var guid: String,
        var mac: String?,
        var name: String,
        var networkType: String?,
        var password: String,
        var receivingRate: Double,
        var signal: String?,
        var ssid: String?,
        var status: String?,
        var transmissionRate: Double,
        var wirelessType: String?
    )

    var success: Boolean = false
    var status: Int = 0
    var message: String = ""
    var data: Data?=null

    override fun setBuffer(buffer: ByteArray) {
        // The payload carries the wireless password, so only its size is logged
        println("TAG XStationWirelessStatus: ${buffer.size} bytes")
        // Gson returns a new object rather than filling this one, so the fields wanted from the
        // reply are copied over one by one.
        Gson().fromJson(
            String(buffer),
            XStationWirelessStatus::class.java
        )
            .apply {
                this@XStationWirelessStatus.status = this.status
                this@XStationWirelessStatus.message = this.message
                // success ignores any success value in the JSON and is true only when status
                // equals 200; a status of 404 gives false.
                this@XStationWirelessStatus.success = this.status == 200
                this@XStationWirelessStatus.data = this.data

            }

    }

    /**
     * The whole object is serialized, so the data block, password included, is in the output.
     */
    override fun getBuffer(): ByteArray =
        JsonUtils.gson.toJson(this).toByteArray()

}
