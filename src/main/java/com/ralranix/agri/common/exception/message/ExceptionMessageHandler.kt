/*
 * Returns text for a throwable, or null to defer to the next registered handler.
 */
package com.ralranix.agri.common.exception.message

interface ExceptionMessageHandler {
    fun getMessage(throwable: Throwable?): String?
}
