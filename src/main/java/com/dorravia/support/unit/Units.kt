/*
 * Keeps the Application whose context the unit sets read labels from, so init must be called
 * before any set is touched.
 */
package com.dorravia.support.unit

import android.app.Application
import android.content.Context

object Units {

    private lateinit var application: Application

    fun init(app: Application) {

        application = app
    }

    val context: Context
        get() {
            return application
        }
}
