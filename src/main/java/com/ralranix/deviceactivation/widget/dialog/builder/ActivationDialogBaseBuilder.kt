/*
 * Builds an ActivationDialog through a fluent builder. Subclasses supply the content view, and
 * create() wraps it in an ActivationDialogRootLayout limited by mMaxPercent and adds it to the
 * dialog. It then applies the stored cancel flags and calls onAfterCreate. Setters return the
 * self-type T, so chained calls keep the subclass type.
 */
package com.ralranix.deviceactivation.widget.dialog.builder

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.ralranix.deviceactivation.R
import com.ralranix.deviceactivation.widget.dialog.ActivationDialog

/**
 * A subclass must pass itself as T; otherwise the unchecked this-as-T casts fail where a setter's
 * result is used.
 */
abstract class ActivationDialogBaseBuilder<T: ActivationDialogBaseBuilder<T>>(var mContext: Context) {

    protected var mCancelable = true
    protected var mCanceledOnTouchOutside = true
    /**
     * A val fixed at 0.75, so every builder hands the same value to the root layout's
     * setMaxPercent.
     */
    protected val mMaxPercent = 0.75f

    open fun setCancelable(cancelable: Boolean): T {
        mCancelable = cancelable
        return this as T
    }

    open fun setCanceledOnTouchOutside(canceledOnTouchOutside: Boolean): T {
        mCanceledOnTouchOutside = canceledOnTouchOutside
        return this as T
    }

    /**
     * Title setters for builders whose dialog shows a title; a dialog without one ignores them.
     */
    open fun setTitle(resId: Int): T = this as T

    open fun setTitle(title: String?): T = this as T

    open fun setTitleGravity(gravity: Int): T = this as T

    open fun create(): ActivationDialog {
        return create(R.style.ActivationDialog)
    }

    open fun create(themeResId: Int): ActivationDialog {
        return ActivationDialog(mContext, themeResId).apply {


            // Inside apply this reads the dialog's own context, not mContext, which only
            // onAfterCreate receives.
            val context = context
            val rootLayout = ActivationDialogRootLayout(context, onCreateDialogView(this)
                    , onCreateDialogLayoutParams()).apply {
                setMaxPercent(mMaxPercent)
            }
            addContentView(rootLayout, ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))

            // These use the flag values current when create() runs, so setters must be called
            // before it.
            setCancelable(mCancelable)
            setCanceledOnTouchOutside(mCanceledOnTouchOutside)
            onAfterCreate(this, rootLayout, mContext)
        }
    }

    abstract fun onCreateDialogView(dialog: ActivationDialog): View

    protected open fun onCreateDialogLayoutParams(): FrameLayout.LayoutParams {
        return FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    protected open fun onAfterCreate(dialog: ActivationDialog, rootLayout: View, context: Context) {}
}
