/*
 * Declares a provider that supplies the data management screen as a BaseFragment.
 */
package com.ralranix.geomatics.repository.interfaces

import com.ralranix.geomatics.ui.base.BaseFragment

interface IDataManagementFragmentProvider {

    fun getDataManagementFragment(): BaseFragment

}
