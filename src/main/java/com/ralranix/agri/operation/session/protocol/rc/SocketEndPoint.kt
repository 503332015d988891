/*
 * Pairs an IP address from IpAddress with a port to act as a session endpoint; getAddress returns
 * the stored address bytes.
 */
package com.ralranix.agri.operation.session.protocol.rc

import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.protocol.xlinkhs.IpAddress

class SocketEndPoint : IpAddress, IEndPoint {
    var port: Int = 0
    override fun getAddress(): ByteArray = this.data

    constructor(data: ByteArray, port: Int = 0) : super(data) {
        this.port = port
    }

    constructor(str: String, port: Int = 0) : super(str) {
        this.port = port
    }

    companion object {
        /**
         * BC is built from a dotted string and uses the default port 0.
         */
        val BC = SocketEndPoint("192.168.43.255")
    }
}
