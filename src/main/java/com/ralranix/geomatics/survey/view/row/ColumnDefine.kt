/*
 * Base for column types: each builds a cell view once, then refreshes it from a row value.
 */
package com.ralranix.geomatics.survey.view.row

import android.content.Context
import android.view.View

abstract class ColumnDefine(var name: String = "") {
    /**
     * 创建列的样式
     */
    abstract fun createView(context: Context): View

    /**
     * 更新列的内容
     */
    abstract fun updateView(view: View?, value: Any?)
}
