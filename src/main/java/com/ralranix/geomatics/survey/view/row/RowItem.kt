/*
 * Holds one table row's cell values in column order, nulls allowed.
 */
package com.ralranix.geomatics.survey.view.row

open class RowItem(vararg arr: Any?) {
    var values = mutableListOf<Any?>()

    init {
        values.addAll(arr)
    }
}
