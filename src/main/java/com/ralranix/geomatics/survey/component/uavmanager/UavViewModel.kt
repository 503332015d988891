/*
 * Exposes the UAV list refresh and UavManager's current UAV to the UI, and builds a rename task
 * that calls the cloud first and updates the local UavManager only afterwards.
 */
package com.ralranix.geomatics.survey.component.uavmanager

import android.app.Application
import android.content.Context
import android.text.TextUtils
import com.ralranix.geomatics.cloud.MobileAPI
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.utils.ServiceUtil
import com.ralranix.geomatics.survey.utils.executor.CloudTask
import com.ralranix.geomatics.ui.base.BaseViewModel

class UavViewModel(application: Application) : BaseViewModel(application) {

    val uavRepository: UavRepository by lazy {
        UavRepository()
    }
    val currentUav = UavManager.currentUav

    fun updateUavInfo(context: Context, token: String, userGuid: String) = uavRepository.updateUavInfo(context, token, userGuid)

    fun uavReName(uav: Uav, newName: String): CloudTask<String> = object :CloudTask<String>(){
        override fun run(): String {
            // A null or empty sn stops the task before any network call.
            if(TextUtils.isEmpty(uav.sn))
                throw IllegalAccessException("uav sn cant not be null or empty")
            // The response body, possibly null, is passed to checkApiResult together with 200.
            MobileAPI.getAuthService().renameUav(user.accessToken, uav.sn!!, newName).execute().body().let {
                ServiceUtil.checkApiResult(it, 200)
            }
            UavManager.rename(uav.sn!!, newName)
            return newName
        }
    }.also {
        // The task is recorded in the inherited mTask list before being returned to the caller.
        mTask.add(it)
    }
}
