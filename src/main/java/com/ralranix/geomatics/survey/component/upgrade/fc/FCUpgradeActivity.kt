/*
 * Runs the firmware upgrade screen for a single UAV. On every resume it looks up the UAV whose sn
 * equals the "UAV_SN" intent extra, keeps it, and calls checkUpdate. The base activity's page-2
 * and checker hooks then build on that stored uav.
 */
package com.ralranix.geomatics.survey.component.upgrade.fc

import com.ralranix.geomatics.survey.component.uavmanager.UavManager
import com.ralranix.geomatics.survey.component.upgrade.BaseFirmwareUpgradeActivity
import com.ralranix.geomatics.survey.component.upgrade.BaseUpgradeChecker
import com.ralranix.geomatics.survey.component.upgrade.BaseUpgradePage1
import com.ralranix.geomatics.survey.component.upgrade.BaseUpgradePage2
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.utils.ToastUtils

class FCUpgradeActivity:BaseFirmwareUpgradeActivity(){
    private lateinit var uav:Uav
    override fun onResume() {
        super.onResume()
        val sn = intent.getStringExtra("UAV_SN")
        val it=UavManager.getAll().find { it .sn==sn }
        if (it==null) {
            ToastUtils.showErrorToast("无效无人机，无法升级")
            // Finishing and returning here leaves uav unset, so checkUpdate is never reached for
            // an unknown serial.
            this@FCUpgradeActivity.finish()
            return
        }
        uav=it!!
        checkUpdate()
    }
    override fun getUpgradePage1(): BaseUpgradePage1 {
        return UavUpgradePage1()
    }

    override fun getUpgradePage2(): BaseUpgradePage2 {
        return UavUpgradePage2().apply { this.uav = this@FCUpgradeActivity.uav!! }
    }

    override fun getUpgradeChecker(): BaseUpgradeChecker {
        return  UavUpgradeChecker(uav)
    }


}
