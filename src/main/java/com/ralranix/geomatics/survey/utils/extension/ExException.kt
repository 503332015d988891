/*
 * Handles a RequestException whose code is 4301, 4303 or 4304. It resolves the /auth/reLogin route
 * through ARouter and, if the result is an IReLogin, shows it through fragmentManager with the
 * given callback. Any other throwable is ignored.
 */
package com.ralranix.geomatics.survey.utils.extension

import androidx.fragment.app.FragmentManager

import com.alibaba.android.arouter.launcher.ARouter
import com.ralranix.agri.account.intefaces.IReLogin
import com.ralranix.agri.account.intefaces.IReLoginCallBack
import com.ralranix.geomatics.cloud.exception.RequestException

fun Throwable.handler(fragmentManager: FragmentManager, callBack: IReLoginCallBack){
    if(this is RequestException){
        val code: Int = this.code
        if (code == 4304 || code == 4301 || code == 4303) {
            val o = ARouter.getInstance()
                .build("/auth/reLogin")
                .navigation()
            // If navigation() returns null or some other type, nothing is shown.
            if (o is IReLogin) {
                o.setReLoginCallBack(callBack)
                o.showReLogin(fragmentManager)
            }
        }
    }
}
