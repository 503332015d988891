/*
 * Pairs a numeric failure code with the message, and toString prints both so that logs show the
 * code.
 */
package com.ralranix.agri.operation.session.update

/** A firmware update step failed; code is the updater's ERR_ constant. */
class UpdateException(val code: Int, message: String) : Exception(message) {
    override fun toString(): String = "UpdateException(code=$code, message=$message)"
}
