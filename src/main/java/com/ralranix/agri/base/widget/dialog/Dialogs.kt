/*
 * A factory for common dialogs: each function creates a new LoadingDialog, OKDialog or YesNoDialog
 * and sets an icon and a message through setters that return the dialog, so the calls chain. The
 * Int overloads take a string resource id, and the String overloads take the text itself.
 */
package com.ralranix.agri.base.widget.dialog

import com.xa.xdk.R

//常用对话框的创建方法
object Dialogs {
    val IC_WARNING = R.drawable.base_ic_status_warning_large
    val IC_SUCCESS = R.drawable.base_ic_status_success_large
    val IC_ERROR = R.drawable.base_ic_status_error_large
    /**
     * IC_FAILURE and IC_ERROR point to the same drawable, so failureOK and errorOK differ only in
     * their message.
     */
    val IC_FAILURE = R.drawable.base_ic_status_error_large

    /**
     * By default the message is the base_dialog_loading string resource.
     */
    fun loading(message: Int = R.string.base_dialog_loading): LoadingDialog {
        return LoadingDialog().setMessage(message)
    }

    fun loading(message: String): LoadingDialog {
        return LoadingDialog().setMessage(message)
    }

    fun successOK(message: String = ""): OKDialog {
        return OKDialog().setIcon(IC_SUCCESS).setMessage(message)
    }

    fun successOK(message: Int): OKDialog {
        return OKDialog().setIcon(IC_SUCCESS).setMessage(message)
    }

    fun failureOK(message: Int = 0): OKDialog {
        return OKDialog().setIcon(IC_FAILURE).setMessage(message)
    }

    fun failureOK(message: String): OKDialog {
        return OKDialog().setIcon(IC_FAILURE).setMessage(message)
    }

    fun errorOK(message: Int = 0): OKDialog {
        return OKDialog().setIcon(IC_ERROR).setMessage(message)
    }

    fun errorOK(message: String): OKDialog {
        return OKDialog().setIcon(IC_ERROR).setMessage(message)
    }

    fun warningOK(message: Int = 0): OKDialog {
        return OKDialog().setIcon(IC_WARNING).setMessage(message)
    }

    fun warningOK(message: String): OKDialog {
        return OKDialog().setIcon(IC_WARNING).setMessage(message)
    }

    fun warningYesNo(message: Int = 0): YesNoDialog {
        return YesNoDialog().setIcon(IC_WARNING).setMessage(message)
    }

    fun warningYesNo(message: String): YesNoDialog {
        return YesNoDialog().setIcon(IC_WARNING).setMessage(message)
    }

    /**
     * Unlike warningYesNo, this also sets a title and replaces the button texts with the
     * base_more_solutions and base_close resources.
     */
    fun warningMoreClose(title: String , message: String): YesNoDialog {
        return YesNoDialog()
            .setTitle(title)
            .setIcon(IC_WARNING).setYesText(R.string.base_more_solutions).setNoText(R.string.base_close).
            setMessage(message)
    }

}
