/*
 * Holds the ports and remote address for TCPLink; the receive thread overwrites remoteIP with each
 * sender's address.
 */
package com.ralranix.agri.operation.session.link.wifi

import java.net.InetAddress

class TCPLinkOption {
    var remoteIP: InetAddress

    var remotePort: Int

    var localPort: Int

    init {
        remoteIP = InetAddress.getByName("192.168.43.255")
        remotePort = 1234
        localPort = 1234
    }
}
