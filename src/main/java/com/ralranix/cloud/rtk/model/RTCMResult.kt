/*
 * Holds the reply envelope, the device and station ids, and the set of RTCM messages.
 * SerializedName ties each numeric JSON key to a field, because a number can't be a Kotlin
 * property name. A message missing from the reply leaves its field null, and so does a missing
 * rtcm or data block.
 */
package com.ralranix.cloud.rtk.model

import com.google.gson.annotations.SerializedName

/**
 * get_rtcm_data reply: the station's latest RTCM messages, each as a hex string keyed by its
 * message number. A status other than 200 means no data.
 */
class RTCMResult {
    var status: Int = 0
    var message: String? = null
    var data: DataEntity? = null

    class DataEntity {
        var dev_id: String? = null
        var station_id: Long = 0
        var rtcm: RtcmEntity? = null
    }

    class RtcmEntity {
        @SerializedName("1006")
        var value1006: String? = null

        @SerializedName("1033")
        var value1033: String? = null

        @SerializedName("1074")
        var value1074: String? = null

        @SerializedName("1084")
        var value1084: String? = null

        @SerializedName("1124")
        var value1124: String? = null
    }
}
