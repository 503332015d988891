/*
 * Converts a pixel size to density-independent units, using the display density from the given
 * context's resources.
 */
package com.ralranix.agri.base.widget

import android.content.Context

/**
 * Unit conversions for widgets.
 */
object WidgetUtil {

    /**
     * Pixels to dp with the screen density, e.g. 16 px at density 2.0 gives 8.0.
     */
    @JvmStatic
    fun px2dp(context: Context, px: Int): Float {
        return px / context.resources.displayMetrics.density
    }
}
