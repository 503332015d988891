/*
 * Drives a firmware upgrade flow inside a single container, fl_contract, where each screen
 * replaces the previous one. checkUpdate runs the subclass's checker behind a non-cancelable
 * loading dialog and routes either to a message page or to page one. Page one's next action opens
 * page two with the entries checked on page one, and closing any of these pages finishes the
 * activity.
 */
package com.ralranix.geomatics.survey.component.upgrade

import androidx.fragment.app.Fragment
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.ralranix.agri.common.AppException
import com.ralranix.agri.common.utils.NetworkUtil
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.ui.base.BaseActivity

abstract class BaseFirmwareUpgradeActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_firmware_upgrade

    abstract fun getUpgradeChecker(): BaseUpgradeChecker

    abstract fun getUpgradePage1(): BaseUpgradePage1
    abstract fun getUpgradePage2(): BaseUpgradePage2

    /**
     * 检查设备固件升级
     */
    protected fun checkUpdate() {
        // Without network the checker never runs and only the message page appears.
        if (NetworkUtil.isNetworkAvailable(this)) {
            val tipDialog = QMUITipDialog.Builder(this@BaseFirmwareUpgradeActivity)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord(getString(R.string.devices_firmware_check_update_loading)).create()
            // Non-cancelable so the dialog stays up until one of the callbacks below dismisses it.
            tipDialog.setCancelable(false)
            tipDialog.show()

            getUpgradeChecker()
                    .onSuccess {
                        tipDialog.dismiss()
                        // An empty result means nothing to upgrade, so a message page is shown
                        // instead of page one.
                        if (it.isEmpty()) {
                            showNotifyPage(getString(R.string.firmware_upgrade_check_no_need))
                        } else {
                            showPage1(it)
                        }
                    }.onError {
                        tipDialog.dismiss()
                        // AppException errors add their errorCode in parentheses after the
                        // message; other errors show only the message.
                        when (it) {
                            is AppException ->
                                showNotifyPage(getString(R.string.devices_firmware_check_update_error) + it.message + " (Code: ${it.errorCode})")
                            else ->
                                showNotifyPage(getString(R.string.devices_firmware_check_update_error)
                                        + it.message)
                        }
                    }.start()
        } else {
            showNotifyPage(getString(R.string.firmware_upgrade_no_network))
        }
    }


    private fun showPage(fragment: Fragment) {
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.fl_contract, fragment)
                .commit()
    }

    private fun showNotifyPage(message: String) {
        // The message page's callback finishes the activity, so closing it leaves the upgrade
        // screen.
        showPage(UpgradeMessagePage.create(message) {
            finish()
        })
    }

    private fun showPage1(updateList: List<DeviceUpgradeInfo>) {
        getUpgradePage1().apply {
            setUpdateList(updateList)
            setOnFirmwareListener(object : OnFirmwareFragmentListener {
                override fun onClose() {
                    finish()
                }

                override fun onNext() {
                    // this@apply is the page one instance, passed on so page two can read its
                    // checkedList.
                    showPage2(this@apply)
                }

            })
            showPage(this)
        }
    }

    /**
     *  显示固件升级
     */
    private fun showPage2(step1: BaseUpgradePage1) {
        getUpgradePage2().apply {
            // Page two receives only the entries checked on page one.
            setUpgradeList(step1.checkedList)
            setOnFirmwareListener(object : OnFirmwareFragmentListener {
                override fun onClose() {
                    finish()
                }

                // Next on page two does nothing here; only close leaves the flow.
                override fun onNext() {
                }

            })
        }.let {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.fl_contract, it).commit()
        }
    }
}
