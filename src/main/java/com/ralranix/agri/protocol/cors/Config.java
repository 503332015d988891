/*
 * Holds one static switch taken from the build type; the field is not final, so it can be changed
 * at run time.
 */
package com.ralranix.agri.protocol.cors;

import com.ralranix.geomatics.geosurvey.shell.BuildConfig;

/** Build switches of the CORS/RTCM clients: debug builds ask the debug RTCM server. */
public final class Config {
    public static boolean isDebug = BuildConfig.DEBUG;

    private Config() {
    }
}
