/*
 * Gives the UI a LiveData list of the land records whose contract uid matches the one passed in,
 * read through the landDataDao of PrivateDB on each call.
 */
package com.ralranix.geomatics.survey.component.task

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.ralranix.geomatics.repository.database.task.PrivateDB
import com.ralranix.geomatics.repository.database.task.entity.LandDataEntity

class LandsViewModel : ViewModel() {

    fun getLands(contractUid: String): LiveData<List<LandDataEntity>> {
        return PrivateDB.getDatabase().landDataDao().queryLiveDataByContractUid(contractUid)
    }

}
