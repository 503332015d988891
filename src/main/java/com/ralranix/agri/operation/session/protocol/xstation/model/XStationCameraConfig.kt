package com.ralranix.agri.operation.session.protocol.xstation.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.JsonUtils
import org.json.JSONObject

/**
 * Writes the camera calibration set to the XStation: the "version" and "params" parameters carry
 * the JSON of a [Version] and of a list of [Params].
 */
class XStationCameraConfig : XStationRequest("/camera/config"), BufferSerializable, BufferDeserializable {

    var status = 0
    var success = false
    var message = ""

    class Version {
        var cameraConfigId: String = ""
        var id: String = ""
        var version: Long = 0
        var versionName: String = ""
    }

    class Params {
        var cameraMode: String = ""
        var handleMode: Int = -1
        var id: String = ""
        var parameter: Parameter = Parameter()
    }

    /** Lens model of one camera: focal length, pixel size, principal point and distortion. */
    class Parameter {
        var cameraParameterName: String = ""
        var focalLengthmm: Double = 0.0
        var pixelSize: Double = 0.0
        var principalPointXmm: Double = 0.0
        var principalPointYmm: Double = 0.0
        var radialK1: Double = 0.0
        var radialK2: Double = 0.0
        var radialK3: Double = 0.0
        var tangentialT1: Double = 0.0
        var tangentialT2: Double = 0.0
    }

    override fun getBuffer(): ByteArray = JsonUtils.gson.toJson(this).toByteArray()

    override fun setBuffer(buffer: ByteArray) {
        val json = JSONObject(String(buffer, Charsets.UTF_8))
        status = json.optInt("status")
        message = json.optString("message")
        success = status == 200
    }
}
