/*
 * Contract for a cancellable update check that reports through one of three callback outcomes.
 */
package com.xa.xdk.update.app

import com.xa.xdk.update.app.model.AppUpdateInfo

interface IAppUpdateChecker
{
    interface Callback {
        fun onUpdateAvailable(info: AppUpdateInfo)
        fun onNoUpdateAvailable()
        fun onCheckUpdateError(e: Throwable)
    }

    fun checkUpdate(versionCode: Int, callback: Callback)
    fun cancelCheckUpdate()
}
