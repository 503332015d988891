/*
 * Turns any Number into fixed-point text with 0, 1, 2, 3, 7 or 9 decimals. Every variant calls the
 * one private format, which converts the value to a double first.
 */
package com.ralranix.agri.common.utils

import java.util.Locale

/**
 * Fixed-decimal text for display: fN rounds half-up to N places with a '.' separator, e.g.
 * f1(2.25) gives "2.3" and f0(9.5) gives "10".
 */
object FloatFormat {

    @JvmStatic
    fun f0(value: Number): String = format(value, 0)

    @JvmStatic
    fun f1(value: Number): String = format(value, 1)

    @JvmStatic
    fun f2(value: Number): String = format(value, 2)

    @JvmStatic
    fun f3(value: Number): String = format(value, 3)

    @JvmStatic
    fun f7(value: Number): String = format(value, 7)

    @JvmStatic
    fun f9(value: Number): String = format(value, 9)

    /**
     * Locale.US pins the '.' separator, which a device in a comma-decimal locale would otherwise
     * replace. For example, format(3, 2) gives "3.00".
     */
    private fun format(value: Number, digits: Int): String {
        // Formatter rounds half-up on the shortest decimal form of the value.
        return String.format(Locale.US, "%.${digits}f", value.toDouble())
    }
}
