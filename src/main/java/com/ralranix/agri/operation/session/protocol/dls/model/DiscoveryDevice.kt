/*
 * Builds a DiscoveryDevice from a raw find reply: it parses the reply with DLSFindPack, then
 * copies the address and device type and has DescriptionFactory decode the description bytes.
 */
package com.ralranix.agri.operation.session.protocol.dls.model

import com.ralranix.agri.operation.session.protocol.dls.DLSFindPack

class DiscoveryDevice {
    var address: ByteArray = ByteArray(4)
    var deviceType: Int = 0 //DLSPack.DEVICE_TYPE_XXX
    var description: Description = Description()

    override fun toString(): String {
        return "DiscoveryDevice(address=${address.contentToString()}, deviceType=$deviceType, description=$description)"
    }

    companion object {
        fun from(buffer: ByteArray): DiscoveryDevice {
            // Everything below reads from this parsed pack.
            val pack = DLSFindPack().apply { setBuffer(buffer) }
            return DiscoveryDevice().apply {
                address = pack.ipAddress
                deviceType = pack.deviceType
                // When the pack has no description bytes, the default empty Description is kept.
                pack.description?.let {
                    description = DescriptionFactory.create(pack.deviceType, it)
                }

            }
        }
    }
}
