/*
 * Discovery runs only while the dialog is resumed. onResume builds a fresh
 * MeshDeviceDiscoveryHelper on the session, and onPause and dismiss stop it. Each newly reported
 * device becomes one text row in a scrolling list under a status line. Rows whose aircraft matched
 * the UAV list are clickable and open the pairing dialog. setSession must be called before the
 * dialog is shown.
 */
package com.ralranix.geomatics.survey.component.device

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.base.BaseDialogFragment
import com.ralranix.geomatics.survey.component.device.model.DiscoveryDevice
import com.ralranix.geomatics.survey.component.device.utils.MeshDeviceDiscoveryHelper
import com.ralranix.geomatics.survey.component.uavmanager.UavManager
import com.ralranix.geomatics.survey.model.interfaces.OnDialogDismissListener
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.utils.ToastUtils
import com.ralranix.agri.common.provider.device.Device

/**
 * Adds devices over the given local session: searches the mesh with the pairing profile, lists
 * what answers, and pairs a found aircraft of the user's UAV list (matched by its FC id) through
 * DeviceUavPairingDialog. The dismiss listener is told when the dialog closes, so the caller can
 * reload its devices.
 */
class AddDeviceDiscoveryDialog : BaseDialogFragment() {

    /**
     * Kept only in this field, not in saved state; when it is null at discovery start, the dialog
     * shows an error and closes.
     */
    private var session: ISession? = null
    private var dismissListener: OnDialogDismissListener? = null
    private var discoveryHelper: MeshDeviceDiscoveryHelper? = null
    /**
     * Devices already shown. The set is kept across restarts of discovery, so a device reported
     * again, by DiscoveryDevice equality, gets no second row, and rows stay in the order found.
     */
    private val found = LinkedHashSet<DiscoveryDevice>()

    private var tvStatus: TextView? = null
    private var listView: LinearLayout? = null

    fun setSession(session: ISession) {
        this.session = session
    }

    fun setOnDialogDismissListener(listener: OnDialogDismissListener) {
        dismissListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        val context = inflater.context
        // 16 dp of padding in pixels, e.g. 48 at density 3.
        val pad = (16 * context.resources.displayMetrics.density).toInt()
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
        }
        tvStatus = TextView(context).apply { gravity = Gravity.CENTER }
        content.addView(tvStatus)
        listView = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        content.addView(ScrollView(context).apply { addView(listView) })
        setContentView(content)
        return rootView
    }

    override fun onResume() {
        super.onResume()
        startDiscovery()
    }

    override fun onPause() {
        super.onPause()
        discoveryHelper?.stopDiscovery()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Stops the search and then tells the listener, so the caller reloads after scanning has
        // ended.
        discoveryHelper?.stopDiscovery()
        dismissListener?.onDismiss()
    }

    private fun startDiscovery() {
        val session = session ?: run {
            ToastUtils.showErrorToast(R.string.acb_unable_to_add_device_because_disconnect)
            dismiss()
            return
        }
        // Any earlier helper is stopped before it is replaced, so only one search runs at a time.
        discoveryHelper?.stopDiscovery()
        discoveryHelper = MeshDeviceDiscoveryHelper(requireContext(), session, object : MeshDeviceDiscoveryHelper.Callback {
            override fun onMeshDeviceDiscoveryStarted() {}

            override fun onMeshDeviceDiscoveryStopped() {}

            // Callbacks may arrive after the fragment is detached; the isAdded checks keep them
            // from touching views then.
            override fun onMeshDeviceDiscoveryStatus(status: Int, msg: String) {
                if (isAdded) tvStatus?.text = msg
            }

            override fun onMeshDeviceFound(deviceDiscovery: DiscoveryDevice) {
                if (isAdded && found.add(deviceDiscovery)) addRow(deviceDiscovery)
            }

            override fun onMeshDeviceDiscoveryError(e: Throwable) {
                if (isAdded) tvStatus?.text = e.message ?: e.toString()
            }
        })
        discoveryHelper?.startDiscovery()
    }

    private fun addRow(device: DiscoveryDevice) {
        val list = listView ?: return
        val context = list.context
        val pad = (12 * context.resources.displayMetrics.density).toInt()
        // Upper-cased device id, or empty when the device has no description or id string.
        val id = device.description?.deviceIdString?.uppercase() ?: ""
        // Only types 1 and 2 are looked up, matching the first UAV whose non-empty fcId equals the
        // id ignoring case, e.g. fcId a1b2 matches A1B2.
        val uav = if (device.deviceType == 1 || device.deviceType == 2) {
            UavManager.getAll().firstOrNull { !it.fcId.isNullOrEmpty() && it.fcId.equals(id, true) }
        } else null
        val row = TextView(context).apply {
            setPadding(0, pad, 0, pad)
            // The text is the type name, then either the UAV's name with its sn in parentheses or
            // the bare id; it is the type name alone when neither exists.
            text = buildString {
                append(typeName(device.deviceType))
                if (uav != null) append("  ").append(uav.name ?: "").append(" (").append(uav.sn ?: "").append(")")
                else if (id.isNotEmpty()) append("  ").append(id)
            }
        }
        // Only rows with a matched UAV react to clicks.
        if (uav != null) {
            row.setOnClickListener {
                // The search stays stopped after this; it restarts only when onResume runs again.
                discoveryHelper?.stopDiscovery()
                val pairing = DeviceUavPairingDialog()
                pairing.device = device
                // session is non-null here, because rows exist only after startDiscovery passed
                // its null check.
                pairing.session = session!!
                pairing.uav = uav
                pairing.setOnDevicePairListener(object : DeviceUavPairingDialog.OnDevicePairingListener {
                    override fun onPairingSuccess(device: Device) {
                        // A paired row is disabled so it no longer starts pairing; error and
                        // cancel leave it as it was.
                        row.isEnabled = false
                    }

                    override fun onPairingError(throwable: Throwable) {}

                    override fun onPairingCancel() {}
                })
                pairing.show(childFragmentManager)
            }
        }
        list.addView(row)
    }

    /**
     * Any other code shows the unknown text followed by the number itself, e.g. 32 gives the
     * unknown text then 32.
     */
    private fun typeName(type: Int): String {
        return when (type) {
            1, 2 -> Res.getString(R.string.devices_discovery_c_type_uav)
            8 -> Res.getString(R.string.devices_discovery_rtk_device_type)
            65544 -> Res.getString(R.string.devices_discovery_rtk_bt_device_type)
            16 -> Res.getString(R.string.devices_discovery_xstation_device_type)
            else -> Res.getString(R.string.unknown) + type
        }
    }
}
