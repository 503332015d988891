/*
 * Removes the view from its old parent before adding it at the end of this one.
 */
package com.ralranix.geomatics.survey.utils.extension

import android.view.View
import android.view.ViewGroup

/**
 * Adds the view after taking it out of any parent it still has (a reused map view, for example),
 * which addView alone would refuse; a view already in this group stays as it is.
 */
fun ViewGroup.addViewSafe(view: View) {
    val parent = view.parent
    // Without this return, the view would be removed and re-added at the end, which changes its
    // order.
    if (parent === this) return
    if (parent is ViewGroup) {
        parent.removeView(view)
    }
    addView(view)
}
