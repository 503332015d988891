/*
 * Exposes the stored address records to the UI as LiveData, read on each call through the
 * addressDao of PrivateDB.
 */
package com.ralranix.geomatics.survey.component.task

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.ralranix.geomatics.repository.database.task.PrivateDB
import com.ralranix.geomatics.repository.database.task.entity.AddressEntity

class AddressViewModel : ViewModel(){

    fun getHistoryKeys(): LiveData<MutableList<AddressEntity>> {
        return PrivateDB.getDatabase().addressDao().getAllAddresses()
    }
}
