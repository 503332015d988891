/*
 * Keeps the Application in a lateinit field and serves context, resources and typed resource
 * lookups from it, so code without a Context can reach them. init accepts any context and stores
 * its application context; a later call replaces it.
 */
package com.xa.xdk.common

import android.app.Application
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

/**
 * App-wide access to the application's context and resources. The Application calls init once
 * at start; every getter throws UninitializedPropertyAccessException before that.
 */
object Res {

    private lateinit var application: Application

    fun init(context: Context) {
        // The cast throws ClassCastException if the application context is not an Application.
        application = context.applicationContext as Application
    }

    /*
     * Each value is readable both as a property (Res.app) and through a getter call (Res.getApp())
     * as callers use both forms; the properties take other JVM names so the two do not clash.
     */
    val app: Application
        @JvmName("app") get() = application

    fun getApp(): Application = application

    val context: Context
        @JvmName("context") get() = application

    fun getContext(): Context = application

    val resources: Resources
        @JvmName("resources") get() = application.resources

    fun getResources(): Resources = application.resources

    /**
     * Strings follow the resources' current configuration, such as the locale.
     */
    fun getString(@StringRes resId: Int): String = application.resources.getString(resId)

    /**
     * The spread passes each argument on to the format placeholders; "%1$d files" with 3 gives "3
     * files".
     */
    fun getString(@StringRes resId: Int, vararg formatArgs: Any?): String =
        application.resources.getString(resId, *formatArgs)

    /**
     * ContextCompat picks the platform's colour lookup for the running API level.
     */
    fun getColor(@ColorRes resId: Int): Int = ContextCompat.getColor(application, resId)

    /**
     * The dimension in pixels as a float, e.g. 2dp at density 3 gives 6.0.
     */
    fun getDimen(@DimenRes resId: Int): Float = application.resources.getDimension(resId)

    /**
     * The dimension rounded to whole pixels, at least 1 for a non-zero size.
     */
    fun getDimenPixel(@DimenRes resId: Int): Int = application.resources.getDimensionPixelSize(resId)

    fun getDrawable(@DrawableRes resId: Int): Drawable? = ContextCompat.getDrawable(application, resId)
}
