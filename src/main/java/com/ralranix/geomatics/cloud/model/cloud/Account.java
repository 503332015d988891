/*
 * Account data: identity strings, the account's ground station and its list of aircraft.
 */
package com.ralranix.geomatics.cloud.model.cloud;

import java.util.List;

public class Account {
    public String username;
    public String name;
    public String guid;
    public String avatar;

    public GroundStationBean gs;
    public List<UavBean> uavs;

}
