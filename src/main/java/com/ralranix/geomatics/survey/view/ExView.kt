/*
 * Vibrates, then starts a drag that carries item as local state under a UavDragShadowBuilder
 * shadow.
 */
package com.ralranix.geomatics.survey.view

import android.view.View
import com.xa.kit.util.VibrationUtils

fun View.startDrag(item: Any?) {

    VibrationUtils.vibrate(context)
    val shadow = UavDragShadowBuilder(this)
    // This call resolves to View's four-argument member, not to this extension.
    startDrag(null, shadow, item, 0)
}
