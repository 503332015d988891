/*
 * Callbacks for row clicks, long clicks and clicks on child views; the child-click callback does
 * nothing by default.
 */
package com.ralranix.agri.base.adapter

import android.view.View

interface OnItemTouchEventListener {
    fun onItemClick(view: View, position: Int)

    fun onItemLongClick(view: View, position: Int): Boolean

    fun onItemChildClick(view: View, position: Int) {

    }
}
