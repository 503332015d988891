/*
 * Describes the remote request for one device: given an id, createCall asks the cloud service for
 * it as an Observable of ApiResult. DetailBatteryViewModel gets its LiveData by calling asLiveData
 * on this task.
 */
package com.ralranix.geomatics.survey.component.more.battery

import com.ralranix.geomatics.cloud.MobileAPI
import com.ralranix.geomatics.cloud.model.cloud.ApiResult
import com.ralranix.geomatics.cloud.model.cloud.Device
import com.ralranix.geomatics.survey.utils.executor.RemoteDataSource

import io.reactivex.Observable

import java.io.FileNotFoundException

import kotlin.jvm.Throws

class DeviceDescTask(private val id: String) : RemoteDataSource<Device>() {

    @Throws(FileNotFoundException::class)
    override fun createCall(): Observable<ApiResult<Device>> {
        val api = MobileAPI.getCloudService()
        return api!!.getDeviceDescOb(id)
    }
}
