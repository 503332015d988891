/*
 * Identifies an endpoint by IP address and port; equals and hashCode use both fields, while
 * getAddress always returns an empty array.
 */
package com.ralranix.agri.operation.session.link.emu

import com.ralranix.agri.operation.session.core.IEndPoint

import java.net.InetAddress

class EmuEndPoint(var ip: InetAddress, var port: Int) : IEndPoint {
    override fun getAddress() = ByteArray(0)

    override fun toString(): String {
        return "EmuEndPoint(ip=$ip, port=$port)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as EmuEndPoint

        if (ip != other.ip) return false
        if (port != other.port) return false

        return true
    }

    override fun hashCode(): Int {
        var result = ip.hashCode()
        // Combines the fields as 31 * ip.hashCode() + port, matching the fields equals compares.
        result = 31 * result + port
        return result
    }

}
