// Stand-in for the Baidu location SDK (com.baidu.location), which no registry here serves: only the
// members this app calls, written from its callers. Baidu location is an online service that cannot
// be had here, so a started client delivers no fixes.
package com.baidu.location;

/** Receives the fixes of a LocationClient. */
public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
