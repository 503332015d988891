/*
 * Contract whose single method opens settings through a caller-supplied FragmentManager.
 */
package com.ralranix.agri.common.provider

import androidx.fragment.app.FragmentManager

interface IAppSettingProvider {
    fun openSetting(fragmentManager: FragmentManager)
}
