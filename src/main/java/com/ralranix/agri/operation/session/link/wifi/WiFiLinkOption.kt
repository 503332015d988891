package com.ralranix.agri.operation.session.link.wifi

import java.net.InetAddress

class WiFiLinkOption {

    var localPort = 10087

    var remoteAddress: InetAddress = InetAddress.getByName("172.31.0.1")
    var broadcastAddress: InetAddress = InetAddress.getByName("172.31.0.255")
    var remotePort: Int = 10087

    companion object

}
