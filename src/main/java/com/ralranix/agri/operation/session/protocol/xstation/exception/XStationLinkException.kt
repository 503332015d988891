/*
 * An Error subclass whose four constructors pass message and cause on to Throwable; catch blocks
 * for Exception do not catch it.
 */
package com.ralranix.agri.operation.session.protocol.xstation.exception

class XStationLinkException : Error {
	constructor() : super()
	constructor(message: String?) : super(message)
	constructor(message: String?, cause: Throwable?) : super(message, cause)
	constructor(cause: Throwable?) : super(cause)
}
