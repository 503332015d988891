/*
 * Builds a DiscoveryDevice from a raw discovery reply by loading the bytes into a DLSFindPack and
 * copying out its IP bytes and device type.
 */
package com.xa.xdk.device.model

import com.ralranix.agri.operation.session.protocol.dls.DLSFindPack
import com.ralranix.agri.operation.session.protocol.dls.model.Description
import com.ralranix.agri.operation.session.protocol.dls.model.DescriptionFactory

class DiscoveryDevice {
    var ip = byteArrayOf(0, 0, 0, 0)
    var deviceType = 0
    var description: Description? = null

    companion object {
        fun from(buffer: ByteArray): DiscoveryDevice {
            val pack = DLSFindPack()
            pack.setBuffer(buffer)
            val device = DiscoveryDevice()
            device.ip = pack.ipAddress
            device.deviceType = pack.deviceType.toInt()
            // The description stays null when the packet has none; otherwise the device type picks
            // which Description DescriptionFactory builds.
            if (pack.description != null) {
                device.description = DescriptionFactory.create(
                    pack.deviceType.toInt(),
                    pack.description!!
                )
            }
            return device
        }
    }
}
