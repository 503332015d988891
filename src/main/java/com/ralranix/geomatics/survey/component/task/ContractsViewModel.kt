/*
 * Gives the UI a paged LiveData list of contracts from contractLandsDao().allContract(), loaded in
 * pages of 20; each call to getContracts builds a separate LiveData and PagedList.
 */
package com.ralranix.geomatics.survey.component.task

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList

import com.ralranix.geomatics.repository.database.task.PrivateDB
import com.ralranix.geomatics.repository.database.task.entity.Contract

class ContractsViewModel : ViewModel() {
    fun getContracts(): LiveData<PagedList<Contract>> {
        return LivePagedListBuilder<Int, Contract>(
            PrivateDB.getDatabase().contractLandsDao().allContract(),
            20
        ).build()
    }
}
