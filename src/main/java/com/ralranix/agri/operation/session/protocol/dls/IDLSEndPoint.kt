/*
 * Gives implementers one read-only property, a DLSLinkKeyStore named linkKeys.
 */
package com.ralranix.agri.operation.session.protocol.dls

interface IDLSEndPoint {
    val linkKeys: DLSLinkKeyStore
}
