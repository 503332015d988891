/*
 * Decides whether a failure should open a re-login dialog or go to a fallback callback. check
 * passes a non-null error to an ErrorHandler whose predicate matches an AuthApiException with code
 * 4301, 4303 or 4304. A match opens the component at route "/auth/reLogin" if it implements
 * IReLogin, and that component later reports back through IReLoginCallBack. Any other error goes
 * straight to unhandleAction. reLoginSuccess stores the success action and returns the same
 * handler so calls can be chained.
 */
package com.ralranix.agri.auth.util

import androidx.fragment.app.FragmentManager
import com.alibaba.android.arouter.launcher.ARouter
import com.ralranix.agri.account.intefaces.IReLogin
import com.ralranix.agri.account.intefaces.IReLoginCallBack
import com.ralranix.agri.common.exception.ErrorHandler
import com.ralranix.cloud.agri.exception.AuthApiException

class AuthErrorHandler (val fragmentManager: FragmentManager?,
                        val unhandleAction: (Throwable) -> Unit) {

    /**
     * Stays null until reLoginSuccess is called; while null, a successful re-login triggers
     * nothing further.
     */
    private var reloginSuccessAction: (() -> Unit)? = null

    fun check(error: Throwable?) {
        if (error == null){
            return
        }
        ErrorHandler {
                    it is AuthApiException && (it.code == 4304
                            || it.code == 4301
                            || it.code == 4303)}
                .handled {
                    // If fragmentManager is null or already destroyed, a matching error opens no
                    // dialog and unhandleAction is not called.
                    fragmentManager?.let {
                        if (!it.isDestroyed) {
                            // If the navigation result is not an IReLogin, nothing more happens
                            // for this error.
                            ARouter.getInstance().build("/auth/reLogin").navigation().let {
                                if (it is IReLogin) {
                                    it.setReLoginCallBack(object : IReLoginCallBack{
                                        override fun onCancelled() {
                                            // A cancelled re-login reports the original auth error
                                            // that opened the dialog.
                                            unhandleAction.invoke(error)
                                        }

                                        override fun onSuccess() {
                                            // The field is read when the callback fires, so an
                                            // action set after check but before success still
                                            // runs.
                                            reloginSuccessAction?.invoke()
                                        }

                                        override fun onError(e: Throwable) {
                                            // A failed re-login reports its own exception, not the
                                            // original auth error.
                                            unhandleAction.invoke(e)
                                        }

                                    })
                                    it.showReLogin(fragmentManager)
                                }
                            }
                        }
                    }
                }
                .unhandled { unhandleAction.invoke(it) }
                .check(error)
    }

    fun reLoginSuccess(action: () -> Unit) : AuthErrorHandler{
        reloginSuccessAction = action
        return this
    }
}
