/*
 * Mutable record of a paired UAV: a 12-byte id, nullable text fields and address, an Int locked
 * value, and an optional DLSLinkKeyStore.
 */
package com.ralranix.agri.common.provider.device

class UavDevice {

    var id: ByteArray = ByteArray(12)
    var color = 0
    var fcId: String? = null
    var model: String? = null
    var sn: String? = null
    var name: String? = null
    var dLSLinkKeyStore: DLSLinkKeyStore? = null
    var address: ByteArray? = null

    var locked = 0

    class DLSLinkKeyStore {
        /**
         * Each key is two Longs and starts as zeros until it is assigned.
         */
        var appKey = longArrayOf(0, 0)
        var acbKey = longArrayOf(0, 0)
        var acsKey = longArrayOf(0, 0)
        var arcKey = longArrayOf(0, 0)
    }
}
