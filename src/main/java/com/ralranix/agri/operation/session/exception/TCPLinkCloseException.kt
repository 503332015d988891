/*
 * Checked exception for closing a TCP link, created with or without a cause.
 */
package com.ralranix.agri.operation.session.exception

class TCPLinkCloseException : Exception {
    constructor(throwable: Throwable) : super(throwable)
    constructor() : super()
}
