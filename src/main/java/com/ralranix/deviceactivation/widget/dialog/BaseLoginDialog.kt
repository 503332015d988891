/*
 * Base for full-screen login dialogs. onCreate inflates the layout a subclass names and hands the
 * view to initView. It then gives the window a white background at full width and height. The
 * LoginListener is held so subclasses can report the entered credentials.
 */
package com.ralranix.deviceactivation.widget.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes

import com.ralranix.deviceactivation.R

abstract class BaseLoginDialog(
    context: Context,
    var listener: LoginListener,
    theme: Int = R.style.AppTheme_FullScreenDialog
) : BaseDialog(context, theme) {

    interface LoginListener {
        fun onLogin(userName: String, password: String, dialog: BaseDialog)
    }

    @LayoutRes
    abstract fun getLayoutId(): Int

    abstract fun initView(view: View)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layoutId = getLayoutId()
        // A negative id fails fast with a RuntimeException instead of reaching the inflater.
        if (layoutId < 0) throw RuntimeException("layout id is null")
        val view = LayoutInflater.from(context).inflate(layoutId, null)
        // The view is set as content before initView, so subclasses can look up and wire its
        // children once they are attached.
        setContentView(view)
        initView(view)
        window?.setBackgroundDrawable(ColorDrawable(Color.WHITE))

        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
