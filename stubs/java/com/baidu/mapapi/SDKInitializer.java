// Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry here serves: only the members
// this app calls, written from its callers.
package com.baidu.mapapi;

import android.content.Context;

/** Start-up of the map SDK. The stand-in's classes need no setting up, so this does nothing. */
public final class SDKInitializer {
    private SDKInitializer() {
    }

    public static void initialize(Context context) {
    }
}
