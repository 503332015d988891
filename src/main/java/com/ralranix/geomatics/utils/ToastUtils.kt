/*
 * Shows info, success and error toasts through Toasty, using the Application stored by init and
 * logging each message first. init also looks up Toast's private mTN field and that object's
 * mHandler field by reflection. Before every show, hook replaces that handler with a SafeHandler
 * that forwards to the original but catches exceptions from dispatch. init must run before any
 * show call, otherwise getApp throws.
 */
package com.ralranix.geomatics.utils

import android.app.Application
import android.os.Handler
import android.os.Message
import android.util.Log
import android.widget.Toast
import es.dmoral.toasty.Toasty
import java.lang.reflect.Field

object ToastUtils {
    const val TAG: String = "ToastUtils"

    private var app: Application? = null

    fun init(app: Application) {
        ToastUtils.app = app

        Toasty.Config.getInstance()
                .tintIcon(true)
                .apply()

        try {
            sField_TN = Toast::class.java.getDeclaredField("mTN")
            // If either reflective lookup fails, the fields stay null and hook later fails inside
            // its own catch, so the toast is still shown without the wrapper.
            sField_TN!!.setAccessible(true)
            sField_TN_Handler = sField_TN!!.getType().getDeclaredField("mHandler")
            sField_TN_Handler!!.setAccessible(true)
        } catch (e: Exception) {
            Log.e(TAG, e.message)
        }
    }


    fun getApp(): Application {
        return app ?: throw NullPointerException("KitUtil must preDeploy!")
    }

    fun showToast(message: String) {
        Log.d(TAG, message)
        val toast = Toasty.info(getApp(), message, 500)
        handlerToast(toast)
    }

    fun showToast(stringResId: Int) {
        val msg = getApp().getString(stringResId)
        showToast(msg)
    }

    fun showSuccessToast(message: String) {
        Log.d(TAG, message)
        val toast =
                Toasty.success(getApp(), message, 500)
        handlerToast(toast)
    }

    fun showSuccessToast(stringResId: Int) {
        val msg = getApp().getString(stringResId)
        showSuccessToast(msg)
    }

    fun showErrorToast(message: String) {
        Log.e(TAG, message)
        val toast = Toasty.error(getApp(), message, 500)
        handlerToast(toast)
    }

    fun showErrorToast(stringResId: Int) {
        val msg = getApp().getString(stringResId)
        showErrorToast(msg)
    }

    private fun handlerToast(toast: Toast?) {
        if (toast != null) {
            hook(toast)
            toast.show()
        }
    }

    // Wraps the toast's internal handler so exceptions during dispatch are swallowed
    private fun hook(toast: Toast) {
        try {
            val tn: Any? = sField_TN!!.get(toast)
            val preHandler: Any? = sField_TN_Handler!!.get(tn)
            sField_TN_Handler!!.set(tn, SafeHandler((preHandler as Handler)))
        } catch (e: Exception) {
            Log.e(TAG, e.message)
        }
    }

    /**
     * super.dispatchMessage routes to this class's handleMessage, which delegates to the wrapped
     * handler. Because it uses the no-argument Handler constructor, the wrapper is bound to the
     * Looper of the thread that shows the toast.
     */
    private class SafeHandler(private val impl: Handler) : Handler() {
        override fun handleMessage(msg: Message) {
            impl.handleMessage(msg)
        }

        override fun dispatchMessage(msg: Message) {
            try {
                super.dispatchMessage(msg)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private var sField_TN: Field? = null
    private var sField_TN_Handler: Field? = null
}
