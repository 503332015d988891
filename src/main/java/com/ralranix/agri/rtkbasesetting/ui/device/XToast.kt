/*
 * Thin wrappers over Toast.makeText that show at once. As with any Toast, call them from a thread
 * with a Looper, normally the main one.
 */
package com.ralranix.agri.rtkbasesetting.ui.device

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

/**
 * Short toasts for the device pages, from a text or a string resource. [showMessage] stays longer
 * on screen than [showToast] and [toast].
 */
internal object XToast {

    fun showToast(context: Context, text: CharSequence) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    /**
     * Toast resolves the resource id against the given context.
     */
    fun showToast(context: Context, @StringRes resId: Int) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show()
    }

    /** Like [showToast], but a null context (a detached fragment) shows nothing. */
    fun toast(context: Context?, text: CharSequence) {
        if (context != null) showToast(context, text)
    }

    /**
     * The resource form of toast; a null context skips the lookup and shows nothing.
     */
    fun toast(context: Context?, @StringRes resId: Int) {
        if (context != null) showToast(context, resId)
    }

    fun showMessage(context: Context, text: CharSequence) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show()
    }

    fun showMessage(context: Context, @StringRes resId: Int) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show()
    }
}
