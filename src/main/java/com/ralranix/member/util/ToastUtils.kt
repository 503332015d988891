/*
 * Shows and logs info, success and error toasts through Toasty. init must store the Application
 * first, because every show call takes its context from it. The resource-id overloads resolve the
 * text and delegate to the string versions.
 */
package com.ralranix.member.util

import android.app.Application
import android.util.Log
import androidx.annotation.StringRes
import es.dmoral.toasty.Toasty

object ToastUtils {
    const val TAG = "ToastUtils"
    
    private var app: Application? = null
    
    fun init(app: Application) {
        this.app = app
        // Sets the global Toasty config, so icons are tinted for all later toasts.
        Toasty.Config.getInstance()
            .tintIcon(true)
            .apply()
    }
    
    /**
     * Throws if init has not run yet.
     */
    fun getApp(): Application = app ?: throw NullPointerException("KitUtil must preDeploy!")

    fun showToast(message: String) {
        Log.d(TAG, message)
        Toasty.info(getApp(), message, 500).show()
    }
    
    fun showToast(@StringRes stringResId: Int) {
        val message = getApp().getString(stringResId)
        showToast(message)
    }

    
    fun showSuccessToast(message: String) {
        Log.d(TAG, message)
        Toasty.success(getApp(), message, 500).show()
    }
    
    fun showSuccessToast(@StringRes stringResId: Int) {
        val message = getApp().getString(stringResId)
        showSuccessToast(message)
    }

    
    fun showErrorToast(message: String) {
        // Errors are logged at error level, unlike the debug level used for the other toasts.
        Log.e(TAG, message)
        Toasty.error(getApp(), message, 500).show()
    }
    
    fun showErrorToast(@StringRes stringResId: Int) {
        val message = getApp().getString(stringResId)
        showErrorToast(message)
    }

}
