/*
 * Contract for building a content view from an inflater and a parent container.
 */
package com.ralranix.agri.rtkbasesetting.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

interface DialogContentViewHolder {
    fun onCreateContentView(inflater: LayoutInflater,container: ViewGroup): View
}
