/*
 * Formats GNSS and RTK values for display and refreshes a Uav's remote base station name. The
 * mapping functions turn raw integer codes into text and fall back to a hex "unknown" string for
 * unlisted codes. dispatchUpdateStationInfo runs a lookup on a background SimpleTask and writes
 * the result into uav.rtkData.remoteName. The shared stationInfoUpdateTask field lets each new
 * call cancel a lookup that is still running before it starts its own.
 */
package com.ralranix.geomatics.survey.component.more.gnss

import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.geomatics.cloud.MobileAPI
import com.ralranix.geomatics.cloud.model.cloud.RTKStationInfo
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.utils.executor.SimpleTask

object GNSSContentHelper {
    /**
     * Shared across calls so a new lookup can cancel the previous one, and reset to null when a
     * task finishes.
     */
    private var stationInfoUpdateTask: SimpleTask<RTKStationInfo>? = null

    // Raw counts of 100 and above carry an offset of 100
    fun getSatellites(rawSatellites: Int): Int {
        // For example 112 gives 12, while 99 stays 99.
        return if (rawSatellites >= 100) {
            rawSatellites - 100
        } else rawSatellites
    }

    fun rtkVoltageString(voltageMV: Int): String {
        // Divides millivolts by 1000.0 before formatting, so 12300 becomes 12.3 followed by the V
        // suffix.
        return FloatFormat.f1(voltageMV / 1000.0) + "V"
    }

    /**
     * Codes 0 to 6 map to localized strings, and any other code is shown in hex, so 10 appears as
     * "a" inside the unknown string.
     */
    fun rtkCollectTypeToString(device: Int): String {
        return when (device) {
            0 -> {
                Res.getString(R.string.gnss_collect_type_0)
            }
            1 -> {
                Res.getString(R.string.gnss_collect_type_1)
            }
            2 -> {
                Res.getString(R.string.gnss_collect_type_2)
            }
            3 -> {
                Res.getString(R.string.gnss_collect_type_3)
            }
            4 -> {
                Res.getString(R.string.gnss_collect_type_4)
            }
            5 -> {
                Res.getString(R.string.gnss_collect_type_5)
            }
            6 -> {
                Res.getString(R.string.gnss_collect_type_6)
            }
            else -> {
                Res.getString(R.string.common_unknown_0x, Integer.toHexString(device))
            }
        }
    }

    /**
     * Receiver names for codes 0 to 6 are literal text, not localized, and each is prefixed with
     * its code; other codes fall back to hex.
     */
    fun rtkDeviceToString(device: Int): String {
        return when (device) {
            0 -> {
                "(0) UNKNOWN"
            }
            1 -> {
                "(1) NovAtel OEM617D"
            }
            2 -> {
                "(2) 司南"
            }
            3 -> {
                "(3) 和芯星通"
            }
            4 -> {
                "(4) Trimble"
            }
            5 -> {
                "(5) NovAtel OEM718D"
            }
            6 -> {
                "(6) 北云"
            }
            else -> {
                Res.getString(R.string.common_unknown_0x, Integer.toHexString(device))
            }
        }
    }

    /**
     * The request sends the uav's current latitude and longitude along with the station id.
     */
    fun dispatchUpdateStationInfo(
        uav: Uav,
        stationId: Int
    ) {
        // A zero or negative id means there is no station, so the name is cleared and no request
        // is sent.
        if (stationId <= 0) {
            uav.rtkData.remoteName = ""
            return
        }

        // Cancelling a lookup that is still running keeps an older station's reply from competing
        // with the new one.
        if (stationInfoUpdateTask != null && stationInfoUpdateTask!!.isRunning()) {
            stationInfoUpdateTask?.cancel()
        }

        stationInfoUpdateTask = object : SimpleTask<RTKStationInfo>() {
            override fun run(): RTKStationInfo? {
                // execute() is synchronous, so it blocks the task's worker thread until the server
                // answers.
                val response = MobileAPI.getRtkCloudService().getStationInfo(
                    "YOUR_RTK_CLOUD_TOKEN",
                    stationId.toLong(),
                    uav.fcData.latitude,
                    uav.fcData.longitude,
                ).execute()

                if (response.isSuccessful) {
                    val responseBody = response.body()
                    // The name is only updated when both the HTTP call and the status inside the
                    // body fall in the 2xx range.
                    if (responseBody != null && responseBody.status >= 200 && responseBody.status < 300) {
                        if (responseBody.data != null) {
                            // The name is written only if the flight controller still reports the
                            // same station id, so a reply for a station that has since changed
                            // clears the name instead.
                            if (responseBody.data?.name != null && uav.fcData.rtkStationId == stationId) {
                                uav.rtkData.remoteName = responseBody.data?.name?.trimEnd('\u0000') ?: ""
                            } else {
                                uav.rtkData.remoteName = ""
                            }
                        } else {
                            uav.rtkData.remoteName = ""
                        }
                        return responseBody.data!!
                    }
                }

                // On an HTTP failure or a non-2xx body status, null is returned and the name is
                // left as it was.
                return null
            }

            override fun onSuccess(result: RTKStationInfo) {
                stationInfoUpdateTask = null
            }

            override fun onError(error: Throwable) {
                // On error, both the name and the shared task slot are cleared.
                uav.rtkData.remoteName = ""
                stationInfoUpdateTask = null
            }
        }
        stationInfoUpdateTask?.start()
    }

    fun cloudRTKStatusToString(status: Int): String {
        // Because each branch matches an exact value, their order does not matter; unlisted codes
        // show in hex, so 803 becomes 323.
        return when (status) {
            500 -> Res.getString(R.string.gnss_net_status_500)
            800 -> Res.getString(R.string.gnss_net_status_800)
            801 -> Res.getString(R.string.gnss_net_status_801)
            802 -> Res.getString(R.string.gnss_net_status_802)
            807 -> Res.getString(R.string.gnss_net_status_807)
            804 -> Res.getString(R.string.gnss_net_status_804)
            805 -> Res.getString(R.string.gnss_net_status_805)
            806 -> Res.getString(R.string.gnss_net_status_806)
            200 -> Res.getString(R.string.gnss_net_status_200)
            0 -> Res.getString(R.string.gnss_net_status_0)
            1 -> Res.getString(R.string.gnss_net_status_1)
            404 -> Res.getString(R.string.gnss_net_status_404)
            505 -> Res.getString(R.string.gnss_net_status_505)
            504 -> Res.getString(R.string.gnss_net_status_504)
            else -> Res.getString(R.string.common_unknown_0x, Integer.toHexString(status))
        }
    }

    fun getStringWithNumber(status: Int): String {
        // For example, 404 yields its localized text followed by "(404)".
        return "${cloudRTKStatusToString(status)}(${status})"
    }
}
