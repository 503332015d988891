/*
 * Sets the base URL of the four cloud API configs to one address and then initializes Cloud with
 * the given context. Tests can pass CLOSED, so that every request fails quickly, or the address of
 * a local server.
 */
package com.ralranix.geomatics.geosurvey.shell;

import android.content.Context;

import com.ralranix.cloud.Cloud;
import com.ralranix.cloud.agri.AgriAPI;
import com.ralranix.cloud.agri.AuthAPI;
import com.ralranix.cloud.agri.UserAPI;
import com.ralranix.cloud.gis.XGisApi;

/** Points the app's cloud settings at this machine, so that no test reaches an address the code names. */
public final class Loopback {
    /** A loopback address where nothing listens: every request is refused at once. */
    public static final String CLOSED = "http://127.0.0.1:9/";

    private Loopback() {
    }

    public static void pointCloudAt(Context context, String baseUrl) {
        AuthAPI.Companion.getConfig().setBaseUrl(baseUrl);
        UserAPI.Companion.getConfig().setBaseUrl(baseUrl);
        AgriAPI.Companion.getConfig().setBaseUrl(baseUrl);
        XGisApi.Companion.getConfig().setBaseUrl(baseUrl);
        // Cloud is initialized only after all four configs hold the new address.
        Cloud.INSTANCE.init(context);
    }
}
