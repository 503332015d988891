/*
 * Holds static text checks; isNumeric compares against '0'..'9' instead of using isDigit, so
 * digits from other scripts fail.
 */
package com.xa.kit.widget.xrtk.cors.util

/**
 * String checks for caster settings.
 */
object StringHelper {

    /**
     * True when the text is non-empty and made only of ASCII digits (an IPv4 host with its dots
     * removed passes, a domain name does not).
     */
    @JvmStatic
    fun isNumeric(text: String?): Boolean {
        if (text.isNullOrEmpty()) return false
        return text.all { it in '0'..'9' }
    }
}
