/*
 * Holds one device id, one data type id and its time-stamped points; each point keeps its value as
 * text, whatever the data type.
 */
package com.ralranix.cloud.iot.model

/**
 * Data points of one device, for one data type, as the IoT platform lists them.
 */
class IotDeviceData {
    var device_id: String? = null
    var data_type_id: Int = 0
    var datapoints: List<DataPoint> = mutableListOf()

    class DataPoint {
        /**
         * Time of the point, in ms since the epoch.
         */
        var at: Long = 0
        var value: String? = null
    }
}
