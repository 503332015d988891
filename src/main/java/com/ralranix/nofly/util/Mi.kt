/*
 * Decodes Base64 text, reverses its byte order and returns the bytes as a string in the platform
 * charset.
 */
package com.ralranix.nofly.util

import android.util.Base64

class Mi {

    companion object {
        fun from(text: String): String {
            val bytes = Base64.decode(text, Base64.DEFAULT or Base64.NO_PADDING)
            val reverseBytes = bytes.reversedArray()
            return String(reverseBytes)
        }
    }

}
