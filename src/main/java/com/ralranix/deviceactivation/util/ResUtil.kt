/*
 * Looks up colors, booleans, drawables and strings by resource id through the Application held by
 * ActivationUtil, so initApp must have run before any of these calls except the Context overload
 * of getDrawable.
 */
package com.ralranix.deviceactivation.util

import android.content.Context
import android.graphics.drawable.Drawable

object ResUtil {
    fun getColor(colorId: Int): Int {
        return ActivationUtil.app.resources.getColor(colorId);
    }

    fun getBoolean(resId: Int): Boolean {
        return ActivationUtil.app.resources.getBoolean(resId)
    }

    fun getDrawable(drawableId: Int): Drawable {
        return ActivationUtil.app.resources.getDrawable(drawableId)
    }
    fun getDrawable(context: Context, drawableId: Int): Drawable {
        // Uses the given context's theme, unlike the single-argument overload.
        return context.resources.getDrawable(drawableId,context.theme)
    }

    fun getString(strId: Int): String {
        return ActivationUtil.app.resources.getString(strId)
    }
    fun getString(resId: Int, vararg formatArgs: Any?): String {
        // Substitutes formatArgs into the format string, e.g. "%1$d items" with 3 gives "3 items".
        return ActivationUtil.app.resources.getString(resId,*formatArgs)
    }
}
