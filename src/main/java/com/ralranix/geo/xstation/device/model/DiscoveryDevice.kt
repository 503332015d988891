/*
 * Builds a discovery result from a raw packet. The bytes are loaded into a DLSFindPack, and its
 * parsed IP, type code and optional description are then copied into a new DiscoveryDevice.
 */
package com.ralranix.geo.xstation.device.model

import com.ralranix.agri.operation.session.protocol.dls.DLSFindPack
import com.ralranix.agri.operation.session.protocol.dls.model.Description
import com.ralranix.agri.operation.session.protocol.dls.model.DescriptionFactory

class DiscoveryDevice {
    var ip = ByteArray(4)
    var deviceType = 0
    var description: Description? = null

    companion object {

        fun from(buffer: ByteArray): DiscoveryDevice {
            val dlsFindPack = DLSFindPack().apply {
                this.buffer = buffer
            }
            return DiscoveryDevice().apply {
                this.ip = dlsFindPack.ipAddress
                this.deviceType = dlsFindPack.deviceType
                // Description stays null when the packet has none; otherwise the factory builds it
                // from the type code and the raw description.
                if (dlsFindPack.description != null) {
                    this.description =
                        DescriptionFactory.create(dlsFindPack.deviceType, dlsFindPack.description!!);
                }
            }
        }
    }

}
