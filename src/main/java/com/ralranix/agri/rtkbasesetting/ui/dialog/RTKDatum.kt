/*
 * Sealed base for the datum types. Only the icon id is kept as a property; title and desc are
 * plain constructor parameters.
 */
package com.ralranix.agri.rtkbasesetting.ui.dialog

sealed class RTKDatum(
    val icon: Int, title: Int, desc: Int
)
