/*
 * Declares a provider that supplies the task list screen as a BaseFragment.
 */
package com.ralranix.geomatics.repository.interfaces

import com.ralranix.geomatics.ui.base.BaseFragment

interface ITasksFragmentProvider {


    fun getTasksFragment(): BaseFragment

}
