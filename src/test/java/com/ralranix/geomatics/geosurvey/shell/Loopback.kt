package com.ralranix.geomatics.geosurvey.shell

import android.content.Context
import com.ralranix.cloud.Cloud
import com.ralranix.cloud.agri.AgriAPI
import com.ralranix.cloud.agri.AuthAPI
import com.ralranix.cloud.agri.UserAPI
import com.ralranix.cloud.gis.XGisApi

/** Points the app's cloud settings at this machine, so that no test reaches an address the code names. */
object Loopback {
    /** A loopback address where nothing listens: every request is refused at once. */
    const val CLOSED = "http://127.0.0.1:9/"

    fun pointCloudAt(context: Context, baseUrl: String) {
        AuthAPI.config.baseUrl = baseUrl
        UserAPI.config.baseUrl = baseUrl
        AgriAPI.config.baseUrl = baseUrl
        XGisApi.config.baseUrl = baseUrl
        Cloud.init(context)
    }
}
