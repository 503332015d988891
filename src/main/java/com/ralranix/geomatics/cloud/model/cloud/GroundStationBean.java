/*
 * Ground station settings held on an Account: channel, address and network ID strings.
 */
package com.ralranix.geomatics.cloud.model.cloud;

public class GroundStationBean {
    public String channel;
    public String g_addr;
    public String network_id;
}
