package com.ralranix.member.util.extension

import androidx.fragment.app.FragmentManager
import com.alibaba.android.arouter.launcher.ARouter
import com.ralranix.agri.account.intefaces.IReLogin
import com.ralranix.agri.account.intefaces.IReLoginCallBack
import com.ralranix.member.net.exception.RequestException

/*
 * 异常处理拓展方法
 */
fun Throwable.handler(fragmentManager: FragmentManager, callBack: IReLoginCallBack){
    // Only RequestException carries a server code; any other throwable falls through with no
    // effect, and codes other than 4301, 4303 and 4304 are ignored too.
    if (this is RequestException){
        //需要重新登录的错误码
        if (code == 4304 || this.code == 4301 || this.code == 4303){
            //打开二次登陆页面
            ARouter.getInstance().build("/auth/reLogin").navigation().let {
                // The route target is checked before use, so if nothing at that path implements
                // IReLogin no re-login prompt appears and the callback is never registered.
                if (it is IReLogin) {
                    it.setReLoginCallBack(callBack)
                    it.showReLogin(fragmentManager)
                }
            }
        }
    }

}

/**
 * The same handling called as handler(error, fragmentManager, callBack); its JVM name differs
 * from the extension's, which has the same parameters.
 */
@JvmName("handleError")
fun handler(error: Throwable, fragmentManager: FragmentManager, callBack: IReLoginCallBack) {
    error.handler(fragmentManager, callBack)
}
