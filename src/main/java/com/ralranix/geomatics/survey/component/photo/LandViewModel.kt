/*
 * Exposes one land record from the private database, looked up by guid, as LiveData that observers
 * read instead of querying directly.
 */
package com.ralranix.geomatics.survey.component.photo

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import com.ralranix.geomatics.repository.database.task.PrivateDB
import com.ralranix.geomatics.repository.database.task.entity.LandDataEntity

class LandViewModel : ViewModel() {
    // 获取当前地块
    fun getLand(guid: String): LiveData<LandDataEntity>{
       return PrivateDB.getDatabase().landDataDao().queryLiveDataByGuid(guid)
    }

}
