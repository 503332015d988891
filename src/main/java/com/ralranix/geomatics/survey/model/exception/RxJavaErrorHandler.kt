/*
 * Sends RxJava's global undeliverable errors to a Timber debug log instead of the default
 * handling.
 */
package com.ralranix.geomatics.survey.model.exception

import io.reactivex.plugins.RxJavaPlugins
import timber.log.Timber

object RxJavaErrorHandler {
    fun setErrorHandler() {
        RxJavaPlugins.setErrorHandler { e -> Timber.d(e, "RxJava error") }
    }
}
