/*
 * Fetches nearby RTK cloud base stations around a latitude and longitude, searching within
 * AppProfileConst.GNSS_CLOUD_BASE_RADIUS and passing type, which defaults to 1. run makes a
 * blocking request and either returns a non-empty list or throws.
 */
package com.ralranix.geomatics.survey.component.more.gnss

import com.ralranix.geomatics.cloud.MobileAPI
import com.ralranix.geomatics.cloud.exception.FailureException
import com.ralranix.geomatics.cloud.model.cloud.RTKStation
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.model.constant.AppProfileConst
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.survey.utils.executor.CloudTask
import java.io.IOException

class GetCloudStationsTask(val lat: Double, val lng: Double, val type:Int = 1) : CloudTask<List<RTKStation>>() {
    @Throws(IOException::class)
    override fun run(): List<RTKStation> {
        val listCall = MobileAPI.getRtkCloudService().getNearlyStations(
            "YOUR_RTK_CLOUD_TOKEN",
            0,
            lat,
            lng,
            AppProfileConst.GNSS_CLOUD_BASE_RADIUS,
            type
        )
        // A missing response body throws a RuntimeException with a localized message; a null or
        // empty station list throws FailureException with code 1001.
        val responseBody = listCall.execute().body()
            ?: throw RuntimeException(Res.getString(R.string.service_agri_error_1))
        val stations = responseBody.data
        if (stations == null || stations.isEmpty()) {
            throw FailureException(
                Res.getString(R.string.gnss_cloud_base_search_fail_2),
                1001
            )
        } else {
            return stations
        }
    }
}
