/*
 * An exception carrying an integer code beside its message, defaulting to 0 and "error".
 */
package com.ralranix.agri.common.exception

open class XAException(
        val code: Int = 0,
        message: String = "error"
) :
        Exception(message) {

}
