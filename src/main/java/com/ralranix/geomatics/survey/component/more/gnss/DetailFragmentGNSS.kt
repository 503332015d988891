/*
 * Shows the GNSS/RTK status page for the current aircraft and lets the user pick where RTK
 * corrections come from. Each onUpdate tick reads uav.fcData and uav.rtkData and writes
 * satellites, accuracy, fix mode, station details, the RTCM table, the problem list and the RTCM
 * source label into the views. The action buttons lead to three paths: a mesh search for a local
 * base station, a shared rover station dialog or cloud station dialog, and a CORS login. If a CORS
 * session is connected, each of these paths first asks whether to disconnect it. The RTCM table
 * rows are built once in initView and then updated in place by index on every update.
 */
package com.ralranix.geomatics.survey.component.more.gnss

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.dls.model.RTKDescription
import com.ralranix.agri.operation.session.protocol.fc.model.SetRTKConfigData
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.device.DeviceUtils
import com.ralranix.geomatics.survey.component.device.model.DiscoveryDevice
import com.ralranix.geomatics.survey.component.device.utils.MeshDeviceDiscoveryHelper
import com.ralranix.geomatics.survey.component.more.DetailFragmentBase
import com.ralranix.geomatics.survey.component.more.gnss.cors.ConnectCorsDialogFragment
import com.ralranix.geomatics.survey.model.constant.ModuleVersion
import com.ralranix.geomatics.survey.model.uav.FCData
import com.ralranix.geomatics.survey.model.uav.RtkData
import com.ralranix.geomatics.survey.session.SessionManager
import com.ralranix.geomatics.survey.session.task.GetXLink5in1NetworkStatusTask
import com.ralranix.geomatics.survey.utils.ModuleModel
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.survey.utils.UavStatusUtil
import com.ralranix.geomatics.survey.utils.kit.KitUtil
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.DividerItemDecoration
import com.ralranix.geomatics.survey.view.IconView
import com.ralranix.geomatics.survey.view.row.HeaderRowItem
import com.ralranix.geomatics.survey.view.row.RowItem
import com.ralranix.geomatics.survey.view.row.StatusImageColumnDefine
import com.ralranix.geomatics.survey.view.row.TableAdapter
import com.ralranix.geomatics.survey.view.row.TextColumnDefine
import com.ralranix.geomatics.utils.ToastUtils
import com.ralranix.geomatics.utils.executor.SimpleTask
import com.dorravia.support.design.dialog.ConfirmDialogFragment
import com.dorravia.support.design.dialog.DialogActionCallback
import com.dorravia.support.design.dialog.XDialogFragment

import timber.log.Timber

/**
 * Every view lookup goes through requireView(), so view access must happen while the fragment's
 * view exists; onUpdate returns early when the fragment is not added.
 */
class DetailFragmentGNSS : DetailFragmentBase() {

    /**
     * Holds one header row at index 0 and three status rows at indexes 1 to 3. updateRtcmTable
     * writes into those rows by index, so the order of the add calls in initView must not change.
     */
    private val rtcmAdapter by lazy { TableAdapter() }

    /**
     * Last station id sent to GNSSContentHelper. It is compared with rtk.stationId so station info
     * is only dispatched again when the id changes.
     */
    private var stationId: Int = 0
    /**
     * Starts true so the first onUpdate dispatches station info even when rtk.stationId equals the
     * initial 0. For example, both values 0 and this flag false would skip the dispatch. The cloud
     * station dialog sets it back to true after an apply.
     */
    private var needUpdateStationName = true

    /**
     * Its is5in1 flag is set on each update, and its status fields are filled by updateXLinkData.
     */
    private val xLinkNetworkStatus = XLinkNetworkStates()
    /**
     * Time in milliseconds of the last successful XLink status fetch. It limits how often a fetch
     * is made.
     */
    private var lastUpdateXLinkStatus: Long = 0L

    /**
     * Kept so a running search can be stopped before a new one replaces it.
     */
    private var discoveryHelper: MeshDeviceDiscoveryHelper? = null
    /**
     * Set on each update from the module firmware check. It decides whether the collect-type and
     * voltage rows are shown.
     */
    private var FW_3_7_15 = false

    /**
     * Reports online only when the base check passes and module 3 in the module manager is also
     * online; onUpdate uses the result to show the white mask.
     */
    override fun isOnline(): Boolean {
        return super.isOnline() && uav.moduleManager.isOnline(3)
    }

    override fun getLayoutId(): Int = R.layout.uav_detail_gnss

    override fun onResume() {
        super.onResume()

        // The connect buttons are shown and enabled only when task status is not 2 and flight
        // status is 1 or lower. onUpdate applies the same condition to button_bar.
        val isNoTask = uav.taskData.status != 2 && uav.fcData.flightStatus <= 1
        requireView().findViewById<IconView>(R.id.btn_connect_rtk_local).apply {
            this.visibility = if (isNoTask) View.VISIBLE else View.INVISIBLE
            this.isEnabled = isNoTask
        }
        requireView().findViewById<IconView>(R.id.btn_connect_rtk_cloud).apply {
            this.visibility = if (isNoTask) View.VISIBLE else View.INVISIBLE
            this.isEnabled = isNoTask
        }
        requireView().findViewById<IconView>(R.id.btn_connect_cors).apply {
            this.visibility = if (!isNoTask) View.INVISIBLE else View.VISIBLE
            this.isEnabled = isNoTask
        }
        // The firmware line is written only when the module is found, so the text keeps its layout
        // default otherwise. onUpdate later overwrites it on each tick.
        val info = uav.moduleManager.find(3)
        if (info != null) {
            val tvVersion = requireView().findViewById<TextView>(R.id.tv_version)
            tvVersion.text = getString(R.string.common_firmware)+ info.firmwareString
        }

    }

    override fun initView(savedInstanceState: Bundle?) {

        // The cloud and RF layouts are hidden from the start, and nothing in this class shows them
        // again.
        requireView().findViewById<FrameLayout>(R.id.layout_rtk_cloud).visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.layout_rtk_rf).visibility = View.GONE

        // Resetting before adding the column definitions keeps the columns from being added twice
        // when initView runs again. It leaves one text column followed by five status-image
        // columns.
        rtcmAdapter.reset()
        rtcmAdapter.addColumnDefine(TextColumnDefine(19))
        rtcmAdapter.addColumnDefine(StatusImageColumnDefine(R.mipmap.ic_status_gnss_rtcm_point, R.mipmap.ic_status_gnss_rtcm_point_selected))
        rtcmAdapter.addColumnDefine(StatusImageColumnDefine(R.mipmap.ic_status_gnss_rtcm_point, R.mipmap.ic_status_gnss_rtcm_point_selected))
        rtcmAdapter.addColumnDefine(StatusImageColumnDefine(R.mipmap.ic_status_gnss_rtcm_point, R.mipmap.ic_status_gnss_rtcm_point_selected))
        rtcmAdapter.addColumnDefine(StatusImageColumnDefine(R.mipmap.ic_status_gnss_rtcm_point, R.mipmap.ic_status_gnss_rtcm_point_selected))
        rtcmAdapter.addColumnDefine(StatusImageColumnDefine(R.mipmap.ic_status_gnss_rtcm_point, R.mipmap.ic_status_gnss_rtcm_point_selected))

        // The adapter is attached before the rows are added, and the rows become visible through
        // notifyDataSetChanged at the end of onUpdate.
        requireView().findViewById<RecyclerView>(R.id.rv_rtcm).apply {
            this.layoutManager = LinearLayoutManager(this@DetailFragmentGNSS.context, RecyclerView.VERTICAL, false)
            this.addItemDecoration(DividerItemDecoration(this@DetailFragmentGNSS.context, RecyclerView.VERTICAL, Res.getColor(R.color.geosurvey_color_divider)))
            this.adapter = rtcmAdapter
        }

        // The header cells line up with the status columns. The labels follow the bit masks 1, 2,
        // 4, 8 and 0x80 that updateRtcmTable reads for columns 1 to 5.
        rtcmAdapter.add(
            HeaderRowItem(
                "",
                getString(R.string.gnss_info_rtk_rtcm_01),
                getString(R.string.gnss_info_rtk_rtcm_02),
                Res.getString(R.string.gnss_info_rtk_rtcm_04),
                Res.getString(R.string.gnss_info_rtk_rtcm_08),
                Res.getString(R.string.gnss_info_rtk_rtcm_80)
            )
        )
        // This row sits at index 1 and is filled from rtk.rtcm. The next two rows sit at indexes 2
        // and 3 and take rfRTCM and netRTCM. All status cells start at 0, the unselected image.
        rtcmAdapter.add(
            RowItem(Res.getString(R.string.gnss_info_rtk_rtcm_status), 0, 0, 0, 0, 0)
        )
        rtcmAdapter.add(
            RowItem(Res.getString(R.string.gnss_info_rtk_rtcm_status_rf), 0, 0, 0, 0, 0)
        )
        rtcmAdapter.add(
            RowItem(Res.getString(R.string.gnss_info_rtk_rtcm_status_net), 0, 0, 0, 0, 0)
        )

    }

    override fun initListener() {
        // While CORS is connected, this button only offers to disconnect it. After the disconnect
        // the user must tap again to reach the station dialog.
        requireView().findViewById<IconView>(R.id.btn_connect_rtk_local).setOnClickListener {
            val cloudRTCMManger = uav.cloudRTCMManger
            if (cloudRTCMManger.isCorsConnected()) {
                val confirmDialogFragment = ConfirmDialogFragment()
                confirmDialogFragment.setIcon(R.drawable.base_ic_status_warning)
                confirmDialogFragment.setMessage(
                    getString(R.string.cors_login_message_would_you_want_to_disconnect_the_cors)
                )
                confirmDialogFragment.setCallback(object : DialogActionCallback() {
                    // The flow is logout, then a toast and spoken message with the same text, then
                    // dismiss. The callback assumes the dialog instance is passed in, because of
                    // the non-null assertion.
                    override fun onYes(xDialogFragment: XDialogFragment?) {
                        cloudRTCMManger.loginOutCross()
                        ToastUtils.showToast(getString(R.string.cors_login_message_cors_is_disconnected))
                        KitUtil.speak(
                            getString(
                                R.string.cors_login_message_cors_is_disconnected
                            )
                        )
                        xDialogFragment!!.dismiss()
                    }

                })
                confirmDialogFragment.show(fragmentManager)
            } else {
                showRoverRTKStationDialog()
            }
        }
        // Follows the same CORS check as the local button, but falls through to the cloud station
        // dialog.
        requireView().findViewById<IconView>(R.id.btn_connect_rtk_cloud).setOnClickListener {
            val cloudRTCMManger = uav.cloudRTCMManger
            if (cloudRTCMManger.isCorsConnected()) {
                val confirmDialogFragment = ConfirmDialogFragment()
                confirmDialogFragment.setIcon(R.drawable.base_ic_status_warning)
                confirmDialogFragment.setMessage(
                    getString(R.string.cors_login_message_would_you_want_to_disconnect_the_cors)
                )
                confirmDialogFragment.setCallback(object : DialogActionCallback() {
                    override fun onYes(xDialogFragment: XDialogFragment?) {
                        cloudRTCMManger.loginOutCross()
                        ToastUtils.showToast(getString(R.string.cors_login_message_cors_is_disconnected))
                        KitUtil.speak(
                            getString(
                                R.string.cors_login_message_cors_is_disconnected
                            )
                        )
                        xDialogFragment!!.dismiss()
                    }

                })
                confirmDialogFragment.show(fragmentManager)
            } else {
                showCloudRTKStationDialog()
            }
        }

        // This button delegates to checkCorsLoginStatus, which applies the same connected check
        // before the login dialog.
        requireView().findViewById<IconView>(R.id.btn_connect_cors).setOnClickListener {
            checkCorsLoginStatus()
        }
    }

    /**
     * Lets the user choose between a mesh search for a local station and the shared rover station
     * list.
     */
    private fun showRoverRTKStationDialog() {
        val dialog = RoverStationModeSheetDialog()
        dialog.actionListener = (object : RoverStationModeSheetDialog.OnActionListener {
            override fun onLocal() {
                gotoUseLocalRoverRTKStation()
            }

            override fun onShare() {
                gotoUseShareRoverRTKStation()
            }
        })
        dialog.show(fragmentManager!!)
    }

    /**
     * Returns without any action if the fragment has no context. Otherwise it shows a loading
     * dialog that cannot be cancelled. The dialog is dismissed either when a matching station is
     * found or when discovery stops.
     */
    private fun gotoUseLocalRoverRTKStation() {
        val context = this.context
        if (context == null) {
            return
        }
        val tipDialog = QMUITipDialog.Builder(context)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord(getString(R.string.uav_module_gnss_searching_stations))
            .create()
        tipDialog.setCancelable(false)
        tipDialog.show()
        // Captured by the callback and set when a station is accepted, so the stopped callback can
        // tell a success from a timeout.
        var found = false
        // Stops any earlier search before the helper is replaced, so two searches do not run at
        // once.
        discoveryHelper?.stopDiscovery()
        discoveryHelper = MeshDeviceDiscoveryHelper(
            context,
            SessionManager.getLocalSession(),
            object : MeshDeviceDiscoveryHelper.Callback {
                override fun onMeshDeviceDiscoveryStarted() {

                }

                override fun onMeshDeviceDiscoveryStatus(status: Int, message: String) {

                }

                // The first matching device ends the search and goes straight to the confirm step.
                // Devices of other types or descriptions are ignored and the search keeps running.
                override fun onMeshDeviceFound(device: DiscoveryDevice) {
                    // Only an RTK base station in fix mode 4 is accepted
                    if (device.deviceType == 8 && device.description is RTKDescription) {
                        val description = device.description as RTKDescription
                        if (description.fixMode == 4) {
                            tipDialog.dismiss()
                            discoveryHelper?.stopDiscovery()
                            found = true
                            applyLocalBaseStation(
                                DeviceUtils.getRTKName(description.name),
                                description.stationId
                            )
                        }
                    }
                }

                override fun onMeshDeviceDiscoveryError(e: Throwable) {

                }

                // Shows the "not found" toast only if the fragment is still added and no station
                // was accepted. Dismissing again here covers the timeout case.
                override fun onMeshDeviceDiscoveryStopped() {
                    if (this@DetailFragmentGNSS.isAdded && !found) {
                        ToastUtils.showToast(getString(R.string.uav_module_gnss_not_find_station))
                    }
                    tipDialog.dismiss()
                }

            })
        // These settings must be made before startDiscovery. The search runs for 5 * 1000 = 5000
        // ms.
        discoveryHelper?.usePairingProfile = false
        discoveryHelper?.discoveryTime = 5 * 1000
        discoveryHelper?.startDiscovery()
    }

    /**
     * Asks the user to confirm the found station, showing its name and id. stationId is used only
     * in the message and is not sent in the command.
     */
    private fun applyLocalBaseStation(stationName: String, stationId: Int) {
        uav?.apply {
            Dialogs.warningYesNo(
                getString(R.string.uav_module_gnss_discovery_station) + "  " + stationName +
                        "(#" + stationId + ")" + "\n" + getString(R.string.uav_module_gnass_confirm_to_connect)
            ).setOnYesClick {
                // On yes, sends a GPS setRTKConfig command through the local session to the
                // aircraft's local endpoint. It uses a 500 ms timeout and up to 5 retries. A
                // missing session or a null result counts as false.
                object : SimpleTask<Boolean>() {
                    override fun run(): Boolean {
                        val session = SessionManager.getLocalSession()
                        if (session != null) {
                            val from = this@apply.localEndpoint
                            val result = session.call(
                                CommandManager.gpsCommand.setRTKConfig(
                                    SetRTKConfigData(
                                        3,
                                        0xFF,
                                        0
                                    )
                                )
                            ).setTo(from).timeout(500).retry(5).execute().result
                            return result ?: false
                        }
                        return false
                    }
                }.onSuccess { aBoolean: Boolean ->
                    getString(if (aBoolean) R.string.gnss_detail_success else R.string.gnss_detail_rtk_failure).let {
                        ToastUtils.showToast(it)
                        KitUtil.speak(it)
                    }
                }.onError {
                    getString(R.string.gnss_detail_rtk_failure).let {
                        ToastUtils.showToast(it)
                        KitUtil.speak(it)
                    }
                }.start()
            }.show(this@DetailFragmentGNSS.fragmentManager)
        }
    }

    /**
     * Opens the rover station dialog for the current aircraft and passes in the last station id
     * seen by onUpdate. Its apply callback does nothing.
     */
    private fun gotoUseShareRoverRTKStation() {
        uav?.let { uav ->
            RoverStationDialog().apply {
                this.setTitle(Res.getString(R.string.gnss_detail_btn_search_rf))
                this.uav = uav
                this@DetailFragmentGNSS.stationId?.let { it1 -> this.currentStationId = it1 }
                this.setOnApplyListener(object : RoverStationDialog.OnApplyListener {
                    override fun onApply() {
                    }
                })
            }.show(childFragmentManager)
        }
    }

    /**
     * Its apply callback refreshes the name fields at once if the fragment is still added. It also
     * sets needUpdateStationName so the next onUpdate dispatches station info again.
     */
    private fun showCloudRTKStationDialog() {
        uav?.let { uav ->
            CloudStationDialog().apply {
                this.setTitle(Res.getString(R.string.gnss_detail_btn_search_net))
                this.uav = uav
                this@DetailFragmentGNSS.stationId?.let { it1 -> this.currentStationId = it1 }
                this.setOnApplyListener(object : CloudStationDialog.OnApplyListener {
                    override fun onApply() {
                        if (isAdded) {
                            updateRtkStationName(uav.fcData, uav.rtkData)
                        }
                        needUpdateStationName = true
                    }
                })
            }.show(childFragmentManager)
        }
    }

    override fun onUpdate(timestamp: Long) {
        if (!isAdded) return
        val fc = uav.fcData
        val rtk = uav.rtkData
        val rtkModuleInfo = uav.moduleManager.find(3)

        Timber.d(rtk.toString())

        // The white mask follows online state only when config_debug is false. In debug builds it
        // is left as it is.
        if (!Res.getBoolean(R.bool.config_debug)) {
            whiteMask?.setVisible(!isOnline())
        }
        requireView().findViewById<TextView>(R.id.tv_version).text = rtkModuleInfo?.firmwareString
        xLinkNetworkStatus.is5in1 = ModuleModel.isXLink5in1(uav)

        // The check runs again on every tick, so a firmware change on module 3 shows or hides the
        // collect-type and voltage rows without reopening the page.
        FW_3_7_15 = uav.moduleManager.checkFirmware(
            3,
            ModuleVersion.toLong("3.7.15")
        )
        if (FW_3_7_15) {
            requireView().findViewById<FrameLayout>(R.id.layout_rtk_station_collect_type).visibility =
                View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.layout_rtk_station_voltage).visibility =
                View.VISIBLE
        } else {
            requireView().findViewById<FrameLayout>(R.id.layout_rtk_station_collect_type).visibility =
                View.GONE
            requireView().findViewById<FrameLayout>(R.id.layout_rtk_station_voltage).visibility =
                View.GONE
        }
        requireView().findViewById<TextView>(R.id.tv_satellite_number).run {
            text = fc.satelliteNumber.toString()
            isSelected = UavStatusUtil.isLackOfSatellites(uav)
        }
        // The raw accuracy is divided by 100 before formatting and the metre unit is added.
        requireView().findViewById<TextView>(R.id.tv_satellite_accuracy).run {
            text =
                fc.satelliteAccuracy.div(100).let { FloatFormat.f2(it) } + getString(R.string.unit_length_m)
        }
        requireView().findViewById<TextView>(R.id.tv_heading_accuracy).run {
            text = FloatFormat.f1(fc.headingAccuracy) + "°"

            // The heading accuracy is highlighted when bit 0x20 of sensorState is set.
            isSelected =
                fc.sensorState.toInt() and 0x20 == 0x20
        }
        requireView().findViewById<TextView>(R.id.tv_fix_mode).run {
            text = Res.getFixModeString(fc.fixMode)
            isSelected = !UavStatusUtil.isRtkMode(uav)
        }
        requireView().findViewById<TextView>(R.id.tv_rtk_timeout).run {
            text = fc.rtkDiffAge.toString() + "s"
            // The diff age is flagged when RTK mode is not active or when the age is over 10. For
            // example, an age of 12 with RTK active is still flagged.
            isSelected = !UavStatusUtil.isRtkMode(uav) || fc.rtkDiffAge > 10
        }
        Timber.d("fc stationId:" + fc.rtkStationId)

        // The dispatch runs on an id change or a forced refresh and then clears the flag, so it
        // fires once per change rather than on every tick.
        if (rtk.stationId != stationId || needUpdateStationName) {
            stationId = rtk.stationId
            needUpdateStationName = false
            GNSSContentHelper.dispatchUpdateStationInfo(uav, rtk.stationId)
        }

        // A station id of 0 shows "NA", marks the id field selected and clears the name. Any other
        // id goes through updateRtkStationName.
        if (stationId == 0) {
            requireView().findViewById<TextView>(R.id.tv_rtk_station_id).run {
                this.setText(R.string.common_na)
                this.isSelected = true
            }
            requireView().findViewById<TextView>(R.id.tv_rtk_station_name).run {
                this.text = ""
            }
        } else {
            requireView().findViewById<TextView>(R.id.tv_rtk_station_id).isSelected = false
            updateRtkStationName(fc, rtk)
        }

        // This branch runs after the firmware check, so it decides the final visibility of the
        // voltage row. With a CORS source the row is hidden and the collect type reads "CORS".
        uav.cloudRTCMManger.apply {
            if (this.mRtcmSourceType == CloudRTCMManger.RTCM_SOURCE_TYPE.Cors) {
                requireView().findViewById<FrameLayout>(R.id.layout_rtk_station_voltage).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.tv_rtk_station_collect_type).text = "CORS"
            } else {
                requireView().findViewById<FrameLayout>(R.id.layout_rtk_station_voltage).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_rtk_station_collect_type).text =
                    GNSSContentHelper.rtkCollectTypeToString(rtk.collectType)

                requireView().findViewById<TextView>(R.id.tv_rtk_station_voltage).text =
                    GNSSContentHelper.rtkVoltageString(rtk.stationVoltage)
            }
        }


        requireView().findViewById<LinearLayout>(R.id.button_bar).visibility =
            if (uav.taskData.status != 2 && uav.fcData.flightStatus <= 1) View.VISIBLE else View.GONE


        // Updates xLinkNetworkStatus before the RTCM rows are changed. The table is redrawn only
        // once, by the notify call at the end.
        updateXLinkData(rtk)

        // The second argument is the adapter row index: 1, 2 and 3 match the rows added after the
        // header in initView.
        updateRtcmTable(rtk.rtcm, 1)
        updateRtcmTable(rtk.rfRTCM, 2)
        updateRtcmTable(rtk.netRTCM, 3)

        // When there are problems, their messages are joined with ", " and no separator follows
        // the last one. For example, messages A and B give "A, B". problemCount is updated either
        // way.
        val problems = uav.problemRepo.getProblems(1048578)
        if (problems.isEmpty()) {
            requireView().findViewById<View>(R.id.layout_error).visibility = View.GONE
        } else {
            requireView().findViewById<View>(R.id.layout_error).visibility = View.VISIBLE
            StringBuilder().apply {
                for (i in 0 until problems.size) {
                    this.append(problems[i].message)
                    if (i < problems.size - 1) {
                        this.append(", ")
                    }
                }
                requireView().findViewById<TextView>(R.id.tv_message).text = this.toString()
            }
        }
        problemCount = problems.size

        // The label is chosen from the current RTCM source type. Any type not listed shows "NA".
        requireView().findViewById<TextView>(R.id.tv_rtk_rtcm_source).text =
            when (uav.cloudRTCMManger.mRtcmSourceType) {
                CloudRTCMManger.RTCM_SOURCE_TYPE.Cors -> "CORS"
                CloudRTCMManger.RTCM_SOURCE_TYPE.Mobile -> "移动基站"
                CloudRTCMManger.RTCM_SOURCE_TYPE.XCloudRTK -> "固定基站"
                else -> "NA"
            }
        // The row values are changed in place, so this notify is what makes the table show the new
        // bits.
        rtcmAdapter.notifyDataSetChanged()
    }

    /**
     * Copies five bits of the RTCM mask into columns 1 to 5 of the given row. Bits 1, 2, 4, 8 and
     * 128 map in that order, and column 0 keeps its label. For example, 133 = 128 + 4 + 1 gives
     * the values 1, 0, 1, 0, 1. A missing row, or one with fewer than 6 values, is skipped.
     */
    private fun updateRtcmTable(rtcm: Int, row: Int) {
        val rowItem = rtcmAdapter.getItem(row)
        if (rowItem != null && rowItem.values.size >= 6) {
            rowItem.values[1] = if (rtcm and 1 == 1) 1 else 0
            rowItem.values[2] = if (rtcm and 2 == 2) 1 else 0
            rowItem.values[3] = if (rtcm and 4 == 4) 1 else 0
            rowItem.values[4] = if (rtcm and 8 == 8) 1 else 0
            rowItem.values[5] = if (rtcm and 128 == 128) 1 else 0
        }
    }

    override fun getTabIcon(): Int {
        return R.drawable.geosurvey_selector_tab_gns
    }

    /**
     * Uses the same problem key as onUpdate, so the count matches what the page lists.
     */
    override fun checkProblem() {
        problemCount = uav.problemRepo.getProblemCount(1048578)
    }

    /**
     * When a remote name exists, the id shown is taken from fcData and the name is shown.
     * Otherwise the id comes from rtkData and the name view is hidden.
     */
    private fun updateRtkStationName(fc: FCData, rtk: RtkData) {
        if (rtk.remoteName != null) {
            requireView().findViewById<TextView>(R.id.tv_rtk_station_id).text =
                fc.rtkStationId.toString()

            requireView().findViewById<TextView>(R.id.tv_rtk_station_name).run {
                text = rtk.remoteName
                visibility = View.VISIBLE
            }

        } else {
            requireView().findViewById<TextView>(R.id.tv_rtk_station_id).text =
                rtk.stationId.toString()

            requireView().findViewById<TextView>(R.id.tv_rtk_station_name).run {
                visibility = View.GONE
            }
        }
    }

    /**
     * For XLink 5-in-1, a network status task starts once more than 5000 ms have passed since the
     * last success. The timestamp is set only when a non-null result arrives, so every tick starts
     * a new request until one succeeds. Other hardware copies netRTKStatus straight into the first
     * status field.
     */
    private fun updateXLinkData(rtk: RtkData) {
        if (ModuleModel.isXLink5in1(uav)) {
            if ((System.currentTimeMillis() - lastUpdateXLinkStatus) > 5 * 1000) {
                GetXLink5in1NetworkStatusTask(uav).onSuccess {
                    if (it != null) {
                        xLinkNetworkStatus.networkStatus0 = it.net_status0
                        xLinkNetworkStatus.networkStatus1 = it.net_status1
                        xLinkNetworkStatus.networkStatus2 = it.net_status2
                        lastUpdateXLinkStatus = System.currentTimeMillis()
                    }
                }.start()
            }
        } else {
            xLinkNetworkStatus.networkStatus0 = rtk.netRTKStatus
        }
    }

    /**
     * While CORS is connected, it asks whether to disconnect. Otherwise it opens the CORS login
     * dialog.
     */
    private fun checkCorsLoginStatus() {
        val cloudRTCMManger = uav.cloudRTCMManger
        if (cloudRTCMManger.isCorsConnected()) {
            val confirmDialogFragment = ConfirmDialogFragment()
            confirmDialogFragment.setIcon(R.drawable.base_ic_status_warning)
            confirmDialogFragment.setMessage(
                getString(R.string.cors_login_message_would_you_want_to_disconnect_the_cors)
            )
            confirmDialogFragment.setCallback(object : DialogActionCallback() {
                override fun onYes(xDialogFragment: XDialogFragment?) {
                    cloudRTCMManger.loginOutCross()
                    ToastUtils.showToast(getString(R.string.cors_login_message_cors_is_disconnected))
                    KitUtil.speak(
                        getString(
                            R.string.cors_login_message_cors_is_disconnected
                        )
                    )
                    xDialogFragment!!.dismiss()
                }

            })
            confirmDialogFragment.show(fragmentManager)
        } else {
            loginCors()
        }
    }

    /**
     * Gives the login dialog the current aircraft and shows it as a child of this fragment.
     */
    private fun loginCors() {
        ConnectCorsDialogFragment().apply {
            mUav = uav
        }.show(childFragmentManager)
    }
}
