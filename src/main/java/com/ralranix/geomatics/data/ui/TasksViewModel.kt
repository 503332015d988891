/*
 * Exposes every task from the local task DAO as paged LiveData that loads 10 items per page.
 */
package com.ralranix.geomatics.data.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.paging.LivePagedListBuilder
import androidx.paging.PagedList

import com.ralranix.geomatics.repository.database.data.DataManagerDatabase
import com.ralranix.geomatics.repository.database.data.entiry.TaskEntity

class TasksViewModel : ViewModel() {

    /**
     * The getter builds a new builder and LiveData on every read, so an observer should read tasks
     * once and keep that instance.
     */
    val tasks: LiveData<PagedList<TaskEntity>>
        get() = LivePagedListBuilder(
            DataManagerDatabase.getInstance().taskDao().allTask(),
            10
        ).build()
}
