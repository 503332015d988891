/*
 * Supplies the RC pages and an RCUpgradeChecker to the base firmware upgrade activity. On every
 * resume it re-reads the device type from the intent and starts checkUpdate.
 */
package com.ralranix.geomatics.survey.component.upgrade.rc

import com.ralranix.geomatics.survey.component.upgrade.BaseFirmwareUpgradeActivity
import com.ralranix.geomatics.survey.component.upgrade.BaseUpgradeChecker
import com.ralranix.geomatics.survey.component.upgrade.BaseUpgradePage1
import com.ralranix.geomatics.survey.component.upgrade.BaseUpgradePage2

class RCUpgradeActivity : BaseFirmwareUpgradeActivity() {
    private var deviceType = 4100

    override fun onResume() {
        super.onResume()
        // A missing extra falls back to 4100. The value is read before checkUpdate because
        // getUpgradeChecker passes the field's current value to the checker.
        deviceType = intent.getIntExtra("device_type", 4100)
        checkUpdate()
    }

    override fun getUpgradePage1(): BaseUpgradePage1 = RCUpgradeStep1()
    override fun getUpgradePage2(): BaseUpgradePage2 = RCUpgradeStep2()
    override fun getUpgradeChecker(): BaseUpgradeChecker = RCUpgradeChecker(deviceType)
}
