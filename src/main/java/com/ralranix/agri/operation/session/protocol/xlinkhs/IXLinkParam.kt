/*
 * Requires implementers to expose a mutable hardware port number, hwPort.
 */
package com.ralranix.agri.operation.session.protocol.xlinkhs

interface IXLinkParam {
    var hwPort: Int
}
