/*
 * Shows a bottom sheet of actions for one UAV device. The UAV is read from the device's "uav" tag.
 * From the sheet the user can toggle whether the UAV is deployed, open a network inspector, remove
 * the device, rename the UAV, or start a flight-controller upgrade. Deploy changes go through
 * UavManager and are saved right away. The sheet then tells its deploy-change listener through
 * loadUav. The caller must assign device before the sheet's view is created, because every handler
 * reads it.
 */
package com.ralranix.geomatics.survey.component.device

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.common.provider.device.Device
import com.ralranix.geomatics.repository.database.task.PrivateDB
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.uavmanager.UavManager
import com.ralranix.geomatics.survey.component.uavmanager.UavViewModel
import com.ralranix.geomatics.survey.component.upgrade.fc.FCUpgradeActivity
import com.ralranix.geomatics.survey.model.interfaces.OnDialogDismissListener
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.utils.ToastUtils
import com.ralranix.geomatics.utils.executor.AbstractTask
import com.ralranix.geomatics.utils.sp.SettingHelper

class UavDeviceSheetDialog : AbstractDeviceSheetDialog() {

    private var listener: OnDialogDismissListener? = null
    private var deployChangeListener: OnUavDeployChangeListener? = null
    private var onUavPairingListener: OnUavPairingListener? = null


    /**
     * Created on first access and scoped to this dialog; only rename uses it.
     */
    internal val  uavViewModel: UavViewModel by lazy { ViewModelProviders.of(this).get(UavViewModel::class.java) }

    override fun getLayoutId() = R.layout.dialog_bottom_sheet_device_uav

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // A sheet recreated by the system has no device to show, so it closes instead.
        if (!::device.isInitialized) {
            dismiss()
            return
        }
        (device.tags["uav"] as? Uav)?.let {
            requireView().findViewById<TextView>(R.id.tv_name).text = it.name
            requireView().findViewById<TextView>(R.id.tv_sn).text = "SN ${it.sn}"
            // Sets the button from the stored deploy state, so the sheet opens showing the UAV's
            // current status.
            updateDeployButton(UavManager.isDeploy(it.sn))
        }
    }

    override fun initListener() {
        // Each tap flips the deploy state and then closes the sheet. If the device has no Uav tag,
        // nothing happens and the sheet stays open.
        requireView().findViewById<ImageButton>(R.id.btn_use).setOnClickListener {
            (device.tags["uav"] as? Uav)?.let {
                if (UavManager.isDeploy(it.sn)) {
                    undeploy(it)
                } else {
                    deploy(it)
                }
                dismiss()
            }
        }
        requireView().findViewById<ImageButton>(R.id.btn_inspector).setOnClickListener {
            inspector()
        }
        requireView().findViewById<ImageButton>(R.id.btn_remove).setOnClickListener {
            remove()
        }
        requireView().findViewById<ImageButton>(R.id.btn_modify).setOnClickListener {
            rename()
        }
        requireView().findViewById<ImageButton>(R.id.btn_checkupdate).setOnClickListener {
            val uav = device.tags["uav"] as? Uav
            if (uav == null) {
                ToastUtils.showErrorToast(R.string.acb_devices_no_uav_infomation)
                return@setOnClickListener
            }
            // The upgrade needs a live connection, so an offline device only gets a toast naming
            // it.
            if (!device.online){
                ToastUtils.showErrorToast("${device.name} ${getString(R.string.devices_discovery_uav_offline)}")
                return@setOnClickListener
            }


            // The sheet is closed first; the upgrade screen then gets the serial number under the
            // "UAV_SN" extra.
            dismiss()

            // open the flight controller upgrade screen
            val intent = Intent(context, FCUpgradeActivity::class.java)
            intent.putExtra("UAV_SN", uav.sn)
            startActivity(intent)
        }

    }

    private fun inspector() {
        (device.tags["uav"] as? Uav)?.let {
            NetworkInspectorDialog().apply {
                uav = it
            }.show(fragmentManager)
            dismiss()
        }
    }

    /**
     * A deployed UAV is not deleted straight away. On "yes" it is undeployed and remove() runs
     * again, and that second call now finds it undeployed. It then deletes the database row,
     * reports the removal and closes.
     */
    private fun remove() {
        (device.tags["uav"] as? Uav)?.let {
            if (UavManager.isDeploy(it.sn)) {
                Dialogs.warningYesNo(R.string.devices_uav_device_remove_alert).setOnYesClick {
                    undeploy(device.tags["uav"] as Uav)
                    remove()
                }.show(fragmentManager)
                return
            }

            PrivateDB.getDatabase().deviceDao().deleteById(device.id)
            onDeviceRemoved()
            dismiss()
        }


    }

    private fun rename() {
        (device.tags["uav"] as? Uav)?.let { uav ->
            if (SettingHelper.isDeveloperCustomEnable()) {
                ToastUtils.showToast("Can't rename UAV in DEBUG Mode")
                return
            }

            val fragment = EditTextDialogFragment()
            fragment.setName(uav.name ?: "")
            fragment.setListener(object : EditTextDialogFragment.OnEditTextOKListener {
                override fun onEditTextOK(editText: String) {
                    // The rename runs as a task. On success the returned name is stored on the
                    // Uav, listeners are told, and the edit dialog closes. On error a toast is
                    // shown and the edit dialog stays open so the user can retry.
                    uavViewModel.uavReName(uav, editText)
                            .onSuccess(object : AbstractTask.Action<String> {
                                override fun call(name: String) {
                                    uav.name = name
                                    loadUav()
                                    fragment.dismiss()
                                }
                            })
                            .onError {
                                it?.printStackTrace()
                                ToastUtils.showToast(getString(R.string.main_uav_rename_failure))
                            }
                            .start()
                }
            })
            fragment.show(fragmentManager)
        }

    }

    /**
     * Checked with isInitialized in initView; the other handlers assume it is set.
     */
    lateinit var device: Device

    private fun undeploy(uav: Uav) {
        // A Uav with no serial number cannot be tracked by UavManager, so the user gets a retry
        // toast and the state is left as it was.
        val sn = uav.sn ?: run {
            ToastUtils.showToast(R.string.uav_operation_failed_try_again)
            return
        }
        UavManager.undeploy(sn)
        // Saving after each change keeps the stored deploy list in step with UavManager.
        UavManager.saveDeploys()
        loadUav()
        updateDeployButton(false)
    }

    private fun deploy(uav: Uav) {
        val sn = uav.sn ?: run {
            ToastUtils.showToast(R.string.uav_operation_failed_try_again)
            return
        }
        // At most five UAVs may be deployed at once. With four deployed, this one becomes the
        // fifth. With five already deployed, only a toast is shown and nothing changes.
        if (UavManager.getDeploys().size < 5) {
            UavManager.deploy(sn)
            UavManager.saveDeploys()
            loadUav()
            updateDeployButton(true)
        } else {
            ToastUtils.showToast(R.string.uav_max_mum_can_be_deploy)
        }
    }

    /**
     * true means the UAV is currently deployed, so the button and its label offer to cancel use;
     * false offers to use it.
     */
    private fun updateDeployButton(deploy: Boolean) {
        if (deploy) {
            requireView().findViewById<ImageButton>(R.id.btn_use).setImageResource(R.mipmap.ic_button_uav_unselected)
            requireView().findViewById<TextView>(R.id.tv_use).text = getString(R.string.devices_uav_item_cancel_use)
        } else {
            requireView().findViewById<ImageButton>(R.id.btn_use).setImageResource(R.mipmap.ic_button_uav_selected)
            requireView().findViewById<TextView>(R.id.tv_use).text = getString(R.string.devices_uav_item_in_use)
        }
    }



    /**
     * Only forwards to the deploy-change listener; with no listener set, nothing happens.
     */
    internal fun loadUav() {
        deployChangeListener?.onChange()
    }

    fun setOnDialogDismissListener(listener: OnDialogDismissListener?) {
        this.listener = listener
    }

    fun setOnUavDeployChangeListener(listener: OnUavDeployChangeListener?) {
        this.deployChangeListener = listener
    }

    fun setOnUavPairingListener(listener: OnUavPairingListener) {
        this.onUavPairingListener = listener
    }

    /**
     * Called after a deploy, undeploy or rename so the owner can reload its UAV list.
     */
    interface OnUavDeployChangeListener {
        fun onChange()
    }

    interface OnUavPairingListener {
        fun onUavPairing(uav: Uav)
    }
}
