/*
 * Exposes land rows from PrivateDB as LiveData, either filtered by a contract uid plus a guid list
 * or as a single row by guid. It keeps no state of its own, so each call builds a new query and
 * observers must observe the LiveData that call returned.
 */
package com.ralranix.geomatics.survey.component.flight

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.ralranix.geomatics.repository.database.task.PrivateDB
import com.ralranix.geomatics.repository.database.task.entity.LandDataEntity

class SelectedLandsViewModel : ViewModel() {

    fun getLands(contractUid: String, guidList: List<String>): LiveData<List<LandDataEntity>> {
        return PrivateDB
            .getDatabase()
            .landDataDao()
            .queryLiveDataByUidList(contractUid,guidList)
    }

    fun getLand(guid: String) : LiveData<LandDataEntity> {
        return PrivateDB
            .getDatabase()
            .landDataDao().queryLiveDataByGuid(guid)
    }

}
