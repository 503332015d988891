/*
 * Holds one device found by a DLS find broadcast. from() loads the raw reply into a DLSFindPack,
 * copies its IP bytes and device type, and keeps the raw buffer. It builds a typed description
 * through DescriptionFactory only when the pack carries one. Equality and hashing use only the IP
 * bytes, so two replies from the same address count as one device in sets or maps, even when their
 * type or description differ.
 */
package com.ralranix.geomatics.survey.component.device.model

import com.ralranix.agri.operation.session.protocol.dls.DLSFindPack
import com.ralranix.agri.operation.session.protocol.dls.model.Description
import com.ralranix.agri.operation.session.protocol.dls.model.DescriptionFactory

class DiscoveryDevice {
    var ip = ByteArray(4)
    var deviceType = 0
    var description: Description? = null
    var rawBuffer: ByteArray? = null
    var tag: Any? = null

    override fun toString(): String {
        return "DiscoveryDevice(ip=${ip.contentToString()}, deviceType=$deviceType, description=$description)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DiscoveryDevice

        if (!ip.contentEquals(other.ip)) return false

        return true
    }

    override fun hashCode(): Int {
        return ip.contentHashCode()
    }

    companion object {
        fun from(buffer: ByteArray): DiscoveryDevice {
            val pack = DLSFindPack()
            pack.buffer = buffer
            val discoveryDevice = DiscoveryDevice()
            discoveryDevice.ip = pack.ipAddress
            discoveryDevice.deviceType = pack.deviceType
            discoveryDevice.rawBuffer = buffer

            // When the pack has no description, the field stays null.
            if (pack.description != null)
                discoveryDevice.description = DescriptionFactory.create(pack.deviceType, pack.description!!)
            return discoveryDevice
        }
    }
}
