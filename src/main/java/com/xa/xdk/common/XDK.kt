/*
 * Holds the application and a main-thread handler for the library. init must run before app is
 * read, because the lateinit field throws until it is set.
 */
package com.xa.xdk.common

import android.app.Application
import android.os.Handler
import android.os.Looper

import androidx.core.content.FileProvider

import com.dorravia.support.unit.Units

object XDK {

    private lateinit var application: Application

    fun init(app: Application) {
        Res.init(app)
        Units.init(app)
        application = app
    }

    val app: Application
        get() = application

    val handler: Handler
        get() = ContextHelper.handler

    /**
     * The nested object delays creating the main-looper Handler until handler is first read.
     */
    private object ContextHelper {
        val handler = Handler(Looper.getMainLooper())
    }

    class XDKFileProvider : FileProvider() {
        override fun onCreate(): Boolean = true
    }

}
