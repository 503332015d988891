/*
 * Wraps an XLinkEndPoint address, given as a string or raw bytes, together with a DLSLinkKeyStore.
 * Every constructor sets localPort to 0. The key-store overloads delegate to the plain
 * constructors and then replace the default empty store.
 */
package com.ralranix.agri.operation.session.protocol.dls

import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint

class DLSMeshEndPoint : XLinkEndPoint, IEndPoint, IDLSEndPoint {
    private var linkKey: DLSLinkKeyStore = DLSLinkKeyStore()

    constructor(addressString: String) : super(addressString) {
        localPort = 0
    }

    constructor(addressBuffer: ByteArray) : super(addressBuffer) {
        localPort = 0
    }

    constructor(addressString: String, linkKey: DLSLinkKeyStore) : this(addressString) {
        this.linkKey = linkKey
    }

    constructor(addressBuffer: ByteArray, linkKey: DLSLinkKeyStore) : this(addressBuffer) {
        this.linkKey = linkKey
    }

    override fun getAddress(): ByteArray {
        // Returns the inherited data buffer as the address.
        return data
    }

    override val linkKeys: DLSLinkKeyStore
        get() = linkKey

    override fun toString(): String {
        return "DLSMeshEndPoint(address=${super.toString()}, linkkey=$linkKey)"
    }


}
