package com.ralranix.agri.operation.session.link.wifi

import java.net.InetAddress

class WiFiLinkOption {

    var localPort = 10087

    // The RC's addresses; the settings geosurvey.rc.address and geosurvey.rc.broadcast point them
    // elsewhere (the tests: this machine).
    var remoteAddress: InetAddress = InetAddress.getByName(System.getProperty("geosurvey.rc.address", "172.31.0.1"))
    var broadcastAddress: InetAddress = InetAddress.getByName(System.getProperty("geosurvey.rc.broadcast", "172.31.0.255"))
    var remotePort: Int = 10087

    companion object

}
