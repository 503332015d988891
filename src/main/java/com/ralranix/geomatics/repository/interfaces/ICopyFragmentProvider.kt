/*
 * Declares a provider that builds a BaseFragment for copying a given Land.
 */
package com.ralranix.geomatics.repository.interfaces

import com.ralranix.geomatics.repository.model.land.Land
import com.ralranix.geomatics.ui.base.BaseFragment

interface ICopyFragmentProvider {

    fun getCopyFragment(land: Land): BaseFragment

}
