/*
 * Exception with no message or cause, used to signal cancellation.
 */
package com.ralranix.agri.operation.session.update

class CancelledException: Exception()
