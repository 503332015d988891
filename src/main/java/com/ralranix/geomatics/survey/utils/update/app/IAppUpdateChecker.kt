/*
 * Contract for version checks: checkUpdate reports an update, no update or an error through
 * Callback; cancelCheckUpdate cancels.
 */
package com.ralranix.geomatics.survey.utils.update.app

import com.ralranix.geomatics.survey.utils.update.app.model.AppUpdateInfo

interface IAppUpdateChecker {
    fun checkUpdate(versionCode: Int, callback: Callback)
    fun cancelCheckUpdate()
    interface Callback {
        fun onUpdateAvailable(info: AppUpdateInfo)
        fun onNoUpdateAvailable()
        fun onCheckUpdateError(e: Throwable)
    }
}
