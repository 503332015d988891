/*
 * Extensions on BaseViewHolder that look up a view by id, set one property on it and return the
 * holder. This lets them be chained like the holder's own setters.
 */
package com.ralranix.geomatics.survey.utils.extension

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder

fun BaseViewHolder.setCompoundDrawablePadding(
    viewId: Int,
    pad: Int
): BaseViewHolder {
    val textView = getView<TextView>(viewId)
    textView.setCompoundDrawablePadding(pad)
    return this
}

fun BaseViewHolder.setCompoundDrawablesRelativeWithIntrinsicBounds(
    viewId: Int,
    start: Int,
    top: Int,
    end: Int,
    bottom: Int
): BaseViewHolder {
    val textView = getView<TextView>(viewId)
    // The four ints are drawable resource ids, and 0 leaves that side empty. start and end follow
    // the layout direction.
    textView.setCompoundDrawablesRelativeWithIntrinsicBounds(start, top, end, bottom)
    return this
}

fun BaseViewHolder.setSelected(
    viewId: Int,
    isSelected: Boolean
): BaseViewHolder {
    val view = getView<View>(viewId)
    view.setSelected(isSelected)
    return this
}
