/*
 * Holds a status code and a list of camera configurations, where each configuration can point to
 * an optional set of lens parameters.
 */
package com.ralranix.cloud.gis.model

class CameraConfigBean {
    /**
     * Stays at -1 until a status is assigned.
     */
    var status: Int = -1
    /**
     * Starts as an empty mutable list, so it is not null before assignment.
     */
    var data: List<CameraConfig> = mutableListOf()


    class CameraConfig() {
        var id: String? = null
        var cameraMode: String? = null
        var handleMode: Int = -1
        var parameter: Parameter? = null
    }

    class Parameter {
        /**
         * All parameter fields start at empty or zero values until they are set.
         */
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
}
