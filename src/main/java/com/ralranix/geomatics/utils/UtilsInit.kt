/*
 * Initializes the utility library, toasts and logging from one Application; call it before any
 * toast is shown.
 */
package com.ralranix.geomatics.utils

import android.app.Application
import com.blankj.utilcode.util.Utils

object UtilsInit {

    fun init(app: Application) {
        Utils.init(app)
        ToastUtils.init(app)
        LogUtils.init()
    }

}
