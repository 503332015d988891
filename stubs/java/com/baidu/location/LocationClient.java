// Stand-in for the Baidu location SDK (com.baidu.location), which no registry here serves: only the
// members this app calls, written from its callers. Baidu location is an online service that cannot
// be had here, so a started client delivers no fixes.
package com.baidu.location;

import android.content.Context;

/** Location client. With no location service behind it, its listeners are never called. */
public class LocationClient {

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
    }

    public void setLocOption(LocationClientOption option) {
    }

    /**
     * Starts nothing; the SDK begins locating and calls the listeners.
     */
    public void start() {
    }

    public void stop() {
    }
}
