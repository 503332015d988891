/*
 * Runs the same two-step upgrade flow as a non-cancelable dialog, swapping pages in its child
 * fragment container. The list given to setUpdateList is handed to step one when the view is
 * created, so it must be set before then.
 */
package com.ralranix.geomatics.survey.component.upgrade

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.ralranix.geomatics.survey.R

abstract class BaseUpgradeDialog : DialogFragment() {

    private val updateList: ArrayList<DeviceUpgradeInfo> = ArrayList()

    abstract val upgradeStep1: BaseUpgradePage1

    abstract val upgradeStep2: BaseUpgradePage2

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        isCancelable = false
        return inflater.inflate(R.layout.geosurvey_dialog_upgrade, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        upgradeStep1.apply {
            setUpdateList(this@BaseUpgradeDialog.updateList)
            setOnFirmwareListener(object : OnFirmwareFragmentListener {
                override fun onClose() {
                    dismiss()
                }

                override fun onNext() {
                    showStep2(this@apply)
                }

            })
        }.let {
            childFragmentManager.beginTransaction().replace(R.id.fl_contract, it).commit()
        }
    }

    /**
     *  显示固件升级
     */
    private fun showStep2(step1: BaseUpgradePage1) {
        // Reasserted on moving to step two so the dialog still cannot be dismissed by back press
        // or outside touch.
        isCancelable =false
        upgradeStep2.apply {
            setUpgradeList(step1.checkedList)
            setOnFirmwareListener(object : OnFirmwareFragmentListener {
                override fun onClose() {
                    dismiss()
                }

                // Next on step two does nothing; only close dismisses the dialog.
                override fun onNext() {
                }

            })
        }.let {
            childFragmentManager.beginTransaction().replace(R.id.fl_contract, it).commit()
        }
    }

    fun setUpdateList(list: List<DeviceUpgradeInfo>) {
        // Appends rather than replaces, so repeated calls accumulate entries.
        this.updateList.addAll(list)
    }
}
