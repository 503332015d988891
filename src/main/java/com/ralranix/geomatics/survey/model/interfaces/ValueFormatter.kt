/*
 * Converts an Int into its String representation through format.
 */
package com.ralranix.geomatics.survey.model.interfaces

interface ValueFormatter {
    fun format(value: Int): String
}
