/*
 * Holds app-wide state in one singleton: the Application, a debug flag, the current User, the last
 * DeviceScanBean, and LiveData holders for login state, invoice, address and BaseResp pay results
 * that other code can observe. initApp must run first, because app, and through it ResUtil and
 * DisplayUtil, throws until mApp is set.
 */
package com.ralranix.deviceactivation.util

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.ralranix.deviceactivation.R
import com.ralranix.deviceactivation.entity.LoginState
import com.ralranix.deviceactivation.entity.account.User
import com.ralranix.deviceactivation.network.bean.AddressBean
import com.ralranix.deviceactivation.network.bean.DeviceScanBean
import com.ralranix.deviceactivation.network.bean.InvoiceBean

object ActivationUtil {
    var IS_DEBUG: Boolean = false
    var mDeviceScanBean: DeviceScanBean? = null
    val loginStateLiveData = MutableLiveData<LoginState>()
    val invoiceBeanLD = MutableLiveData<InvoiceBean>()
    val addressBeanLD = MutableLiveData<AddressBean>()
    val wxPayLiveData = MutableLiveData<BaseResp>()
    private var mApp: Application? = null
    var mUser = User()

    /**
     * mApp is assigned before IS_DEBUG is read because ResUtil.getBoolean resolves the resource
     * through app, which would throw otherwise.
     */
    fun initApp(app: Application) {
        mApp = app
        IS_DEBUG = ResUtil.getBoolean(R.bool.config_url_debug)
    }

    /**
     * 获取当前应用Application实例
     *
     * @return Application实例
     */
    val app: Application
        get() = if (mApp == null) {
            // Reached whenever initApp has not yet been called.
            throw KotlinNullPointerException("xui application is null")
        } else {
            mApp!!
        }

    fun setDeviceScanBean(bean: DeviceScanBean) {
        mDeviceScanBean = bean
    }
}
