/*
 * Holds four link keys, each a pair of longs starting at zero, and prints their contents rather
 * than array references.
 */
package com.ralranix.agri.operation.session.protocol.dls

class DLSLinkKeyStore {
    var appKey = longArrayOf(0, 0)
    var acbKey = longArrayOf(0, 0)
    var acsKey = longArrayOf(0, 0)
    var arcKey = longArrayOf(0, 0)
    override fun toString(): String {
        return "LinkKeys(app=${appKey.contentToString()}, acb=${acbKey.contentToString()}, acs=${acsKey.contentToString()}, arc=${arcKey.contentToString()})"
    }
}
