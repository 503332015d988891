/*
 * Holds a status and an optional record of an id, a camera configuration id, a numeric version
 * that defaults to 0, and its version name.
 */
package com.ralranix.cloud.gis.model

/**
 * The latest camera configuration published on the DPS server; data is null when none is.
 */
class CameraConfigLastBean {
    /**
     * -1 means no status has been set yet, as in CameraConfigBean.
     */
    var status: Int = -1
    var data: Data? = null

    class Data {
        var id: String? = null
        var cameraConfigId: String? = null
        var version: Int = 0
        var versionName: String? = null
    }
}
