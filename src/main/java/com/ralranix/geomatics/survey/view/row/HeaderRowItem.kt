/*
 * Marks a row that the table adapter draws as centered header text.
 */
package com.ralranix.geomatics.survey.view.row

class HeaderRowItem(vararg arr: Any?) : RowItem(*arr)
