/*
 * Checked exception for a TCP link that fails to open, always wrapping the cause.
 */
package com.ralranix.agri.operation.session.exception

class TCPLinkOpenFailException(throwable: Throwable) : Exception(throwable) {
}
