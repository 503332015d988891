/*
 * Labels each upgrade item on the first page by looking up its key through Res, and answers true
 * to the single-check query.
 */
package com.ralranix.geomatics.survey.component.upgrade.xrtk

import com.ralranix.geomatics.survey.component.upgrade.BaseUpgradePage1
import com.ralranix.geomatics.survey.component.upgrade.DeviceUpgradeInfo
import com.ralranix.geomatics.survey.utils.Res

class XRTKUpgradePage1: BaseUpgradePage1() {
    override fun getModuleName(item: DeviceUpgradeInfo): String {
        return Res.getMtKeyName(item.key)
    }

    override fun isSingleChecked(): Boolean {
        return true
    }
}
