/*
 * Builds a one-line error text from an optional title, message and numeric code, each set through
 * chained setters. build resolves resource ids first, then falls back to the throwable's message,
 * then joins the parts.
 */
package com.ralranix.agri.common.exception

import com.xa.xdk.R
import com.xa.xdk.common.Res

class ErrorStringBuilder {
    private var title: String = ""
    private var titleId: Int = 0
    private var message: String = ""
    private var messageId: Int = 0
    private var code: Long = 0

    fun title(id: Int) = apply {
        this.titleId = id
    }

    fun title(text: String) = apply {
        this.title = text
    }

    fun message(id: Int) = apply {
        this.messageId = id
    }

    fun message(text: String) = apply {
        this.message = text
    }

    fun code(id: Int) = apply {
        this.code = id.toLong()
    }

    fun code(id: Long) = apply {
        this.code = id
    }

    fun build(e: Throwable? = null): String {
        val sb = StringBuilder()
        // A nonzero resource id wins over text set directly and overwrites the stored field, so a
        // later build keeps the resolved text.
        if (titleId != 0) {
            title = Res.getString(titleId)
        }
        if (messageId != 0) {
            message = Res.getString(messageId)
        }

        if (message.isEmpty() && e != null) {
            message = e.message ?: ""
        }

        val hasTitle = title.isNotEmpty()
        val hasMessage = message.isNotEmpty()
        val hasCode = code != 0L

        if (hasTitle) {
            sb.append(title)
        }

        if (hasMessage) {
            if (hasTitle) {
                sb.append(", ")
            }
            sb.append(message)
        }

        // Example: title "Save failed", message "disk full" and code 5 give "Save failed, disk
        // full(" plus the formatted code text plus ")". A code of zero adds nothing.
        if (hasCode) {
            sb.append("(")
            sb.append(Res.getString(R.string.xdk_errorcode_f, code))
            sb.append(")")
        }
        return sb.toString()
    }
}
