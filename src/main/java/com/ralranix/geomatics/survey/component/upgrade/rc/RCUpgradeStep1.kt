/*
 * The first RC upgrade page labels each item with Res.getMtKeyName of its key and allows only one
 * item to be checked.
 */
package com.ralranix.geomatics.survey.component.upgrade.rc

import com.ralranix.geomatics.survey.component.upgrade.BaseUpgradePage1
import com.ralranix.geomatics.survey.component.upgrade.DeviceUpgradeInfo
import com.ralranix.geomatics.survey.utils.Res

class RCUpgradeStep1 : BaseUpgradePage1() {
    override fun getModuleName(item: DeviceUpgradeInfo): String {
        return Res.getMtKeyName(item.key)
    }

    override fun isSingleChecked() = true
}
