/*
 * Holds a WiFiLink's port and addresses, read from system properties where given.
 */
package com.ralranix.agri.operation.session.link.wifi

import java.net.InetAddress

class WiFiLinkOption {

    // The settings geosurvey.rc.localPort (0: any free port), geosurvey.rc.address and
    // geosurvey.rc.broadcast set the link's port and the RC's addresses (the tests: this machine).
    var localPort = Integer.getInteger("geosurvey.rc.localPort", 10087)

    var remoteAddress: InetAddress = InetAddress.getByName(System.getProperty("geosurvey.rc.address", "172.31.0.1"))
    var broadcastAddress: InetAddress = InetAddress.getByName(System.getProperty("geosurvey.rc.broadcast", "172.31.0.255"))
    /**
     * Unlike the other fields, the remote port comes from no property.
     */
    var remotePort: Int = 10087

    companion object

}
