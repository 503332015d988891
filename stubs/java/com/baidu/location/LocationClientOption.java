// Stand-in for the Baidu location SDK (com.baidu.location), which no registry here serves: only the
// members this app calls, written from its callers. Baidu location is an online service that cannot
// be had here, so a started client delivers no fixes.
package com.baidu.location;

/** Settings of a LocationClient. */
public class LocationClientOption {

    /** Whether each fix carries its address (such as the city); no fixes come here. */
    public void setIsNeedAddress(boolean needAddress) {
    }
}
