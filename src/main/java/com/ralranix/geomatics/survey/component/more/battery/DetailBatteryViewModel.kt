/*
 * Gives the battery detail screen a LiveData of the device record for the battery's fcId. The
 * remote lookup itself is done by DeviceDescTask.
 */
package com.ralranix.geomatics.survey.component.more.battery

import android.app.Application
import android.text.TextUtils

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.ralranix.geomatics.cloud.model.cloud.Device
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.utils.executor.Resource

class DetailBatteryViewModel constructor(application: Application) :
    AndroidViewModel(application) {

    fun refreshBatteryDevice(uav: Uav): LiveData<Resource<Device>> {
        val id = uav.batteryData.fcId
        // An empty or null id yields a LiveData that never gets a value, so its observers are
        // never called.
        return if (TextUtils.isEmpty(id)) {
            MutableLiveData<Resource<Device>>()
        } else {
            DeviceDescTask(id!!).asLiveData()
        }
    }
}
