/*
 * Gives Java and Kotlin callers a static one-line vibrate that builds a new UIHelper for the
 * context on each call.
 */
package com.xa.kit.util

import android.content.Context
import com.ralranix.agri.common.utils.UIHelper

/**
 * Short haptic feedback for touch widgets: the same 50 ms pulse as UIHelper.vibrate().
 */
object VibrationUtils {

    @JvmStatic
    fun vibrate(context: Context) {
        UIHelper(context).vibrate()
    }
}
