/*
 * Declares a provider that builds a preview BaseFragment for the data of one TaskEntity.
 */
package com.ralranix.geomatics.repository.interfaces

import com.ralranix.geomatics.repository.database.data.entiry.TaskEntity
import com.ralranix.geomatics.ui.base.BaseFragment

interface IDataPreviewFragmentProvider {

    fun getDataPreviewFragment(task: TaskEntity): BaseFragment

}
