/*
 * Formats a NoFlyException for display by appending a nonzero error code to its message; both
 * labels are mutable so callers can swap in other text.
 */
package com.ralranix.nofly.util

import com.ralranix.nofly.NoFlyException

class NoFlyErrorMessage {

    companion object {
        var STRING_ERROR_CODE = "Code"
        var STRING_UNKNOWN = "Unknown Error"

        fun getMessage(e: NoFlyException): String {
            val errorMessage = e.message

            // For example, "Timeout" with code 20004 gives "Timeout, Code: 20004".
            if (e.errorCode != 0) {
                val codeMessage = STRING_ERROR_CODE + ": " + e.errorCode

                return if (errorMessage != null)
                    "$errorMessage, $codeMessage"
                else
                    codeMessage
            }

            return errorMessage?.toString() ?: STRING_UNKNOWN
        }
    }

}
