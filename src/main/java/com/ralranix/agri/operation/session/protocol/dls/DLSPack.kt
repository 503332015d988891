/*
 * Base type for every DLS pack: it implements IPack, adds a mutable prefix, and keeps in its
 * companion the shared type, prefix, priority, control and device-type codes that the pair and
 * model classes compare against.
 */
package com.ralranix.agri.operation.session.protocol.dls

import com.ralranix.agri.operation.session.core.IPack

abstract class DLSPack : IPack {
    open var prefix: Int = 0

    companion object {
        const val HEADER_SIZE = 20

        const val TYPE_DLS: Int = 0x01
        const val TYPE_FC: Int = 0x02
        const val TYPE_NETWORK: Int = 0x10
        const val TYPE_PAIRING: Int = 0x20
        /**
         * Combines the two flags above: 0x10 | 0x20 = 0x30.
         */
        const val TYPE_NETWORK_AND_PARING: Int = 0x30

        const val PREFIX_FIND: Int = 0x5348
        /**
         * Has the same value as PREFIX_FIND, so a prefix alone cannot tell these two apart.
         */
        const val PREFIX_DISCOVERY: Int = 0x5348
        const val PREFIX_MESSAGE: Int = 0x444C
        const val PREFIX_UPGRADE: Int = 0x7075


        const val PRIORITY_ACB: Int = 0x0B
        const val PRIORITY_ACS: Int = 0x14
        const val PRIORITY_APP: Int = 0x04
        const val PRIORITY_ARC: Int = 0x20

        const val CONTROL_NO: Int = 0x00
        const val CONTROL_YES: Int = 0x01

        /**
         * The named device types are distinct powers of two (1 to 32), and DEVICE_TYPE_ALL is
         * zero.
         */
        const val DEVICE_TYPE_UAV_P = 1
        const val DEVICE_TYPE_UAV_C = 2
        const val DEVICE_TYPE_RC = 4
        const val DEVICE_TYPE_RTK = 8
        const val DEVICE_TYPE_XSTATION = 16
        const val DEVICE_TYPE_WG1 = 32
        const val DEVICE_TYPE_ALL = 0
    }
}
