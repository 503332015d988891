/*
 * Keeps one global ordered list of message handlers and asks each in turn for a throwable's text.
 * The first non-null answer wins; otherwise it uses the throwable's own message, or "Error".
 */
package com.ralranix.agri.common.exception.message

object ExceptionMessage {
    private val handlers = mutableListOf<ExceptionMessageHandler>()

    fun add(handler: ExceptionMessageHandler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler)
        }
    }

    /**
     * Each call wraps the lambda in a new object, so the duplicate check never rejects it and
     * remove cannot reach it later.
     */
    fun add(block: (Throwable?) -> String?) {
        add(object : ExceptionMessageHandler {
            override fun getMessage(throwable: Throwable?): String? {
                return block(throwable)
            }

        })
    }

    fun remove(handler: ExceptionMessageHandler) {
        if (handlers.contains(handler)) {
            handlers.remove(handler)
        }
    }

    fun getMessage(throwable: Throwable?): String {
        handlers.forEach {
            val message = it.getMessage(throwable)
            if (message != null) {
                return message
            }
        }
        return throwable?.message ?: "Error"
    }
}
