/*
 * Contract for tab pages that supply their tab icon resource.
 */
package com.ralranix.geomatics.survey.component.more

interface ITabFragment {
    /**
     * 获取TabPage的Icon
     */
    fun getTabIcon(): Int
}
