/*
 * Routes a throwable to one of two optional callbacks, chosen by the predicate. The setters return
 * the same instance, so callbacks can be chained before check is called.
 */
package com.ralranix.agri.common.exception

import android.util.Log

class ErrorHandler(val condition: (Throwable) -> Boolean) {
    var unhandledAction: ((Throwable) -> Unit)? = null
    var handledAction: ((Throwable) -> Unit)? = null

    fun unhandled(action: (Throwable) -> Unit): ErrorHandler {
        this.unhandledAction = action
        return this
    }

    fun handled(action: (Throwable) -> Unit): ErrorHandler {
        this.handledAction = action
        return this
    }

    fun check(e: Throwable?) {
        when {
            e == null -> Log.d("ErrorHandler", "e is null")
            // If the callback for the chosen branch is unset, that branch does nothing.
            condition.invoke(e) -> handledAction?.invoke(e)
            else -> unhandledAction?.invoke(e)
        }
    }

}
