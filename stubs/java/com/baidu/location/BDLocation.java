// Stand-in for the Baidu location SDK (com.baidu.location), which no registry here serves: only the
// members this app calls, written from its callers. Baidu location is an online service that cannot
// be had here, so a started client delivers no fixes.
package com.baidu.location;

/** One location fix. No fixes are made here, so no instance is ever handed out. */
public class BDLocation {

    /** The fix's city, when the client was asked for addresses. */
    public String getCity() {
        // Always null; the SDK returns the fix's city.
        return null;
    }
}
