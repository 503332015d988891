/*
 * Starts a firmware upgrade for a device reached over USB. Each resume builds a USB endpoint from
 * the intent's address and runs the base update check. The checker and second page made here share
 * that endpoint, so they need a valid address first.
 */
package com.ralranix.geomatics.survey.component.upgrade.xrtk

import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.link.usb.UsbEndPoint
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.upgrade.BaseFirmwareUpgradeActivity
import com.ralranix.geomatics.survey.component.upgrade.BaseUpgradeChecker
import com.ralranix.geomatics.survey.component.upgrade.BaseUpgradePage1
import com.ralranix.geomatics.survey.component.upgrade.BaseUpgradePage2
import com.ralranix.geomatics.utils.ToastUtils

class XRTKUpgradeActivity: BaseFirmwareUpgradeActivity() {
    private lateinit var endpoint: IEndPoint
    override fun onResume() {
        super.onResume()
        val address = intent.getByteArrayExtra("ADDRESS")
        // A missing address, or one that is not 4 bytes, shows an error toast and closes the
        // screen; the return leaves the endpoint unset and skips the check.
        if (address == null || address.size != 4) {
            ToastUtils.showErrorToast(R.string.xrtk_upgrade_error_invalid_communication_parameters)
            finish()
            return
        }
        endpoint = UsbEndPoint(address)
        checkUpdate()
    }
    override fun getUpgradePage1(): BaseUpgradePage1 {
        return XRTKUpgradePage1()
    }
    override fun getUpgradePage2(): BaseUpgradePage2 {
        return XRTKUpgradePage2().apply {
            this.endpoint = this@XRTKUpgradeActivity.endpoint
        }
    }

    override fun getUpgradeChecker(): BaseUpgradeChecker {
        return XRTKUpgradeChecker(endpoint)
    }
}
