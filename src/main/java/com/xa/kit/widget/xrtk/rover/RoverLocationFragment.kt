/*
 * Shows a rover's RTK positioning state and lets the user choose where its correction data comes
 * from. While the fragment is started, it listens on EventBus for UiLooper.UiEvent. On the main
 * thread it then redraws the per-link RTCM checkboxes and the dashboard from the shared
 * RTKDataRepo snapshot. The connect button opens a three-entry menu that leads to the cloud
 * station, mobile station over mesh, or CORS dialogs, and each path first offers to drop an active
 * CORS link through RTCMManger. When the dashboard has no cached name for the current source
 * station id, it starts one background lookup through Cloud.getRTK(), caches the name in
 * stationNames, and may push the station details to the device over the session.
 */
package com.xa.kit.widget.xrtk.rover

import android.os.Bundle
import android.text.SpannableString
import android.util.Log
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.xa.kit.widget.item.ButtonSaoItem
import com.xa.kit.widget.item.TextSaoItem
import com.xa.kit.widget.xrtk.BaseXRTKFragment
import com.xa.kit.widget.xrtk.RTKStatus
import com.xa.kit.widget.xrtk.cors.RTCMManger
import com.xa.kit.widget.xrtk.util.RTKDataRepo
import com.xa.kit.widget.xrtk.util.UiLooper
import com.xa.xdk.R
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKProtocol
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKProtocolRetrofit
import com.ralranix.agri.operation.session.protocol.xrtk.model.RemoteStationInfo
import com.ralranix.cloud.Cloud
import com.ralranix.cloud.rtk.model.RTKStationInfo
import com.ralranix.cloud.rtk.model.RtkApiResult
import com.ralranix.cloud.util.NetManager
import com.dorravia.support.design.dialog.ConfirmDialogFragment
import com.dorravia.support.design.dialog.DialogActionCallback
import com.dorravia.support.design.dialog.XDialogFragment

import java.io.IOException
import java.util.Locale

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Every drawing method looks widgets up through requireView(), so each one must run only while the
 * fragment's view exists.
 */
class RoverLocationFragment : BaseXRTKFragment() {



    override fun getLayoutId(): Int {
        return R.layout.fragment_rover_location
    }

    /**
     * Nothing is filled in here. The checkboxes and dashboard stay at their layout defaults until
     * the first UiLooper.UiEvent reaches onRtkStatusChange.
     */
    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {

    }

    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        // The connect button is the only entry point to the station menu and the three connection
        // flows below.
        requireView().findViewById<ButtonSaoItem>(R.id.btn_data_link_connect_station).setClickAction{
            setStation()
        }
    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with the unregister in onStop, so status events are delivered
        // only between onStart and onStop.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread because both calls write to views. The checkboxes are updated before
     * the dashboard, and both read the same RTKDataRepo snapshot.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRtkStatusChange(event: UiLooper.UiEvent) {
        setStatus()
        fillDashBoard()
    }

    private fun setStation() {
        // Builds a menu with three entries, one per correction source, each with its own icon and
        // a localized title.
        MenuDialogFragment().apply {
            addMenuItem(SimpleMenuItem(R.drawable.xdk_ic_basesource_high, this@RoverLocationFragment.getString(R.string.xdk_cloud_station)))
            addMenuItem(SimpleMenuItem(R.drawable.xdk_ic_basesource_low, this@RoverLocationFragment.getString(R.string.xdk_mobile_station)))
            addMenuItem(SimpleMenuItem(R.drawable.xdk_ic_basesource_cors, this@RoverLocationFragment.getString(R.string.xdk_cros)))
        }.apply {
            // The clicked entry is identified by comparing its title with the same string
            // resources used to build it. If two of those strings were equal, only the first
            // matching branch would run.
            onMenuItemClickListener = object : MenuDialogFragment.OnMenuItemClickListener {
                override fun onMenuItemClick(menuItem: SimpleMenuItem) {
                    menuItem.title.apply {
                        if (this == this@RoverLocationFragment.getString(R.string.xdk_cloud_station)) {
                            connectCloudStation()
                        } else if (this == this@RoverLocationFragment.getString(R.string.xdk_mobile_station)) {
                            connectMobileStation()
                        }
                        else if (this == this@RoverLocationFragment.getString(R.string.xdk_cros)) {
                            checkCorsLoginStatus()
                        }
                    }
                }
            }
            // The empty tag means this menu is not looked up again by tag. The `!!` throws if the
            // fragment has no manager at that moment.
            show(this@RoverLocationFragment.fragmentManager!!, "")
        }
    }

    /**
     * Opens the cloud station dialog. If CORS is connected, the user must first confirm dropping
     * it, and only the yes path is handled in this method.
     */
    private fun connectCloudStation() {
        val rtcmManger = RTCMManger.getRTCMManger()
        if (rtcmManger.isCorsConnected){
            ConfirmDialogFragment()
                .apply {
                    setIcon(R.drawable.xdk_ic_warning)
                    setMessage(this@RoverLocationFragment.getString(R.string.xdk_confirm_to_disconnect_the_cors))
                    setCallback(object : DialogActionCallback() {
                        override fun onYes(xDialogFragment: XDialogFragment?) {
                            // The CORS session is closed before the cloud dialog opens, so the
                            // rover is not left with two correction sources.
                            rtcmManger.loginOutCross()
                            this@RoverLocationFragment.kit.showToast(this@RoverLocationFragment.getString(R.string.xdk_cors_disconnect))
                            this@RoverLocationFragment.kit.speak(this@RoverLocationFragment.getString(R.string.xdk_cors_disconnect))
                            // The dialog is made non-cancelable, so it can be closed only by its
                            // own actions.
                            ConnectCloudStationDialogFragment().apply {
                                isCancelable = false
                            }.show(this@RoverLocationFragment.fragmentManager)
                            // The confirm dialog is dismissed only after the new dialog has been
                            // shown.
                            xDialogFragment?.dismiss()
                        }

                    })
                }
                .show(fragmentManager)
        }else{
            ConnectCloudStationDialogFragment().apply {
                isCancelable = false
            }.show(fragmentManager)
        }

    }

    /**
     * The mobile station scan is always opened through the mesh dialog.
     */
    private fun enterMobileStationScan() {
        openMobileStationScanByMesh()
    }

    private fun openMobileStationScanByMesh() {
        ConnectMobileStationByMeshDialogFragment().apply {
            isCancelable = false
        }.show(fragmentManager)
    }

    /**
     * Follows the same confirm-then-continue pattern as connectCloudStation, but the continuation
     * is the mesh scan dialog.
     */
    private fun connectMobileStation() {
        val rtcmManger = RTCMManger.getRTCMManger()
        if (rtcmManger.isCorsConnected){
            ConfirmDialogFragment()
                .apply {
                    setIcon(R.drawable.xdk_ic_warning)
                    setMessage(this@RoverLocationFragment.getString(R.string.xdk_confirm_to_disconnect_the_cors))
                    setCallback(object : DialogActionCallback() {
                        override fun onYes(xDialogFragment: XDialogFragment?) {
                            rtcmManger.loginOutCross()
                            this@RoverLocationFragment.kit.showToast(this@RoverLocationFragment.getString(R.string.xdk_cors_disconnect))
                            this@RoverLocationFragment.kit.speak(this@RoverLocationFragment.getString(R.string.xdk_cors_disconnect))
                            enterMobileStationScan()
                            xDialogFragment?.dismiss()
                        }

                    })
                }
                .show(fragmentManager)
        }else{
            enterMobileStationScan()
        }
    }

    /**
     * Checks run in a fixed order: network, then rover link, then position fix, then any existing
     * CORS session. Each failure gives a toast and spoken message and stops before any dialog
     * appears.
     */
    private fun checkCorsLoginStatus() {
        if (!NetManager.getInstance().isConnected()){
            kit.showToast(getString(R.string.xdk_no_connect))
            kit.speak(getString(R.string.xdk_no_connect))
        }else{
            val rtkStatusData = RTKDataRepo.getInstance().rtkStatusData
            // A deviceConnectStatus of zero or below counts as no rover connected.
            if (rtkStatusData.deviceConnectStatus <= 0){
                kit.showToast(getString(R.string.xdk_rover_connect_not_connected))
                kit.speak(getString(R.string.xdk_rover_connect_not_connected))
                return
            }
            // CORS login needs a position, so a fix mode of FIX_MODE_NONE blocks it.
            if (rtkStatusData.deviceStatus.fix_mode == RTKStatus.DeviceStatus.FIX_MODE_NONE) {
                kit.showToast(getString(R.string.xdk_cors_error_no_position))
                kit.speak(getString(R.string.xdk_cors_error_no_position))
                return
            }
            val rtcmManger = RTCMManger.getRTCMManger()
            // Unlike the cloud and mobile flows, confirming here only disconnects CORS. No new
            // login is started afterwards, so the user has to choose CORS again.
            if (rtcmManger.isCorsConnected){
                ConfirmDialogFragment()
                    .apply {
                        setIcon(R.drawable.xdk_ic_warning)
                        setMessage(this@RoverLocationFragment.getString(R.string.xdk_confirm_to_disconnect_the_cors))
                        setCallback(object : DialogActionCallback() {
                            override fun onYes(xDialogFragment: XDialogFragment?) {
                                rtcmManger.loginOutCross()
                                this@RoverLocationFragment.kit.showToast(this@RoverLocationFragment.getString(R.string.xdk_cors_disconnect))
                                this@RoverLocationFragment.kit.speak(this@RoverLocationFragment.getString(R.string.xdk_cors_disconnect))
                                // Unlike the other two confirm callbacks, this uses `!!`, so it
                                // throws if the callback receives a null dialog.
                                xDialogFragment!!.dismiss()
                            }

                        })
                    }
                    .show(fragmentManager)
            }else{
                // Reached only when the network is up, the rover is connected with a fix, and no
                // CORS session is active.
                loginCors()
            }
        }
    }

    private fun loginCors() {
        val rtkDataRepo = RTKDataRepo.getInstance()
        // The CORS dialog receives the repository's current session, which may be null if none has
        // been stored yet.
        ConnectCorsDialogFragment(rtkDataRepo.session).show(fragmentManager)
    }

    /**
     * Each radio link reports a bitmask of received messages in its own field of deviceStatus: NRF
     * for radio, BT for Bluetooth and SIM for cloud.
     */
    private fun setStatus() {
        val rtkDataRepo = RTKDataRepo.getInstance()
        val rtkStatusData = rtkDataRepo.rtkStatusData
        setRadioDataStatus(rtkStatusData.deviceStatus.NRF_RTCM_State)
        setBlueDataStatus(rtkStatusData.deviceStatus.BT_RTCM_State)
        setCloudDataStatus(rtkStatusData.deviceStatus.SIM_RTCM_State)
    }

    // Each bit of state ticks one RTCM message checkbox
    private fun setRadioDataStatus(state: Int) {
        requireView().findViewById<CheckBox>(R.id.cb_radio_1074).isChecked = (state and 1) == 1
        requireView().findViewById<CheckBox>(R.id.cb_radio_1084).isChecked = (state and 2) == 2
        requireView().findViewById<CheckBox>(R.id.cb_radio_1124).isChecked = (state and 4) == 4
        requireView().findViewById<CheckBox>(R.id.cb_radio_1006).isChecked = (state and 8) == 8
        requireView().findViewById<CheckBox>(R.id.cb_radio_1019).isChecked = (state and 16) == 16
        requireView().findViewById<CheckBox>(R.id.cb_radio_1020).isChecked = (state and 32) == 32
        requireView().findViewById<CheckBox>(R.id.cb_radio_1033).isChecked = (state and 128) == 128
    }

    /**
     * Uses the same bit-to-checkbox mapping as setRadioDataStatus, applied to the Bluetooth
     * checkboxes.
     */
    private fun setBlueDataStatus(state: Int) {
        requireView().findViewById<CheckBox>(R.id.cb_bt_1074).isChecked = (state and 1) == 1
        requireView().findViewById<CheckBox>(R.id.cb_bt_1084).isChecked = (state and 2) == 2
        requireView().findViewById<CheckBox>(R.id.cb_bt_1124).isChecked = (state and 4) == 4
        requireView().findViewById<CheckBox>(R.id.cb_bt_1006).isChecked = (state and 8) == 8
        requireView().findViewById<CheckBox>(R.id.cb_bt_1019).isChecked = (state and 16) == 16
        requireView().findViewById<CheckBox>(R.id.cb_bt_1020).isChecked = (state and 32) == 32
        requireView().findViewById<CheckBox>(R.id.cb_bt_1033).isChecked = (state and 128) == 128
    }

    /**
     * Uses the same bit-to-checkbox mapping again, applied to the cloud checkboxes.
     */
    private fun setCloudDataStatus(state: Int) {
        requireView().findViewById<CheckBox>(R.id.cb_cloud_1074).isChecked = (state and 1) == 1
        requireView().findViewById<CheckBox>(R.id.cb_cloud_1084).isChecked = (state and 2) == 2
        requireView().findViewById<CheckBox>(R.id.cb_cloud_1124).isChecked = (state and 4) == 4
        requireView().findViewById<CheckBox>(R.id.cb_cloud_1006).isChecked = (state and 8) == 8
        requireView().findViewById<CheckBox>(R.id.cb_cloud_1019).isChecked = (state and 16) == 16
        requireView().findViewById<CheckBox>(R.id.cb_cloud_1020).isChecked = (state and 32) == 32
        requireView().findViewById<CheckBox>(R.id.cb_cloud_1033).isChecked = (state and 128) == 128
    }

    /**
     * Created once per fragment instance and used only to build the command that pushes station
     * info to the device.
     */
    private var xrtkProtocol: XRTKProtocol = XRTKProtocolRetrofit().create(XRTKProtocol::class.java)
    /**
     * Caches station names keyed by source station id. A missing key reads as null, which triggers
     * a lookup in fillDashBoard. Entries are never removed while the fragment lives.
     */
    private val stationNames = SparseArray<String>()

    private fun fillDashBoard() {
        // Returns early when the fragment is detached, because requireView, getString and the
        // colour lookups below all need an attached fragment.
        if (context == null || !isAdded()){
            return
        }
        val rtkStatusData = RTKDataRepo.getInstance().rtkStatusData
        val deviceStatus = rtkStatusData.deviceStatus
        // On a cache miss this is null. The dashboard then shows only the id until a later event
        // finds the name stored by getRemoteStationInfo.
        var station_name = stationNames[deviceStatus.src_Station_id]

        // The flag keeps repeated status events from starting a second lookup while one is still
        // running.
        if (!isGettingRemoteStationInfo){
            if (station_name.isNullOrEmpty()){
                getRemoteStationInfo()
            }
        }
        // The name is drawn before the lookup finishes, so the first refresh after a station
        // change shows an empty name with the id.
        setStationName(station_name, deviceStatus.src_Station_id)
        // Only an RTK fix is shown in the normal text colour. Every other fix mode, including
        // none, is shown in red.
        if (deviceStatus.fix_mode == RTKStatus.DeviceStatus.FIX_MODE_RTK){
            requireView().findViewById<TextSaoItem>(R.id.tv_locating_model).textColor = kit.uiHelper.getColor(R.color.base_color_text)
        }else{
            requireView().findViewById<TextSaoItem>(R.id.tv_locating_model).textColor = kit.uiHelper.getColor(R.color.base_color_red)
        }
        requireView().findViewById<TextSaoItem>(R.id.tv_locating_model).text = RTKStatus.DeviceStatus.fixModeToString(deviceStatus.fix_mode)
        // A delay counts as good only when it lies strictly between 0 and 5. For example, 3 is
        // normal and shows "(3s)", while 0 and 5 are both red.
        if (deviceStatus.diff_Age < 5 && deviceStatus.diff_Age != 0){
            requireView().findViewById<TextSaoItem>(R.id.tv_rtcm_delay).textColor = kit.uiHelper.getColor(R.color.base_color_text)
        }else{
            requireView().findViewById<TextSaoItem>(R.id.tv_rtcm_delay).textColor = kit.uiHelper.getColor(R.color.base_color_red)
        }
        requireView().findViewById<TextSaoItem>(R.id.tv_rtcm_delay).text = String.format("(%ss)", deviceStatus.diff_Age.toString())
        // More than 8 satellites is normal. Exactly 8 is already red.
        if (deviceStatus.satelliteNumber > 8){
            requireView().findViewById<TextSaoItem>(R.id.tv_satellites).textColor = kit.uiHelper.getColor(R.color.base_color_text)
        }else{
            requireView().findViewById<TextSaoItem>(R.id.tv_satellites).textColor = kit.uiHelper.getColor(R.color.base_color_red)
        }
        requireView().findViewById<TextSaoItem>(R.id.tv_satellites).text = deviceStatus.satelliteNumber.toString()
        // Horizontal accuracy must be below 0.1 and not exactly zero to be normal. A zero reading
        // is treated as no data and shown red.
        if (deviceStatus.posAccuracy < 0.1 && deviceStatus.posAccuracy != 0f){
            requireView().findViewById<TextSaoItem>(R.id.tv_position_accuracy).textColor = kit.uiHelper.getColor(R.color.base_color_text)
        }else{
            requireView().findViewById<TextSaoItem>(R.id.tv_position_accuracy).textColor = kit.uiHelper.getColor(R.color.base_color_red)
        }
        requireView().findViewById<TextSaoItem>(R.id.tv_position_accuracy).text = String.format("%sm", FloatFormat.f3(deviceStatus.posAccuracy))
        // Height accuracy uses a looser limit of 0.5, with the same rule that a zero reading is
        // red.
        if (deviceStatus.hgtAccuracy < 0.5 && deviceStatus.hgtAccuracy != 0f){
            requireView().findViewById<TextSaoItem>(R.id.tv_elevation_accuracy).textColor = kit.uiHelper.getColor(R.color.base_color_text)
        }else{
            requireView().findViewById<TextSaoItem>(R.id.tv_elevation_accuracy).textColor = kit.uiHelper.getColor(R.color.base_color_red)
        }
        requireView().findViewById<TextSaoItem>(R.id.tv_elevation_accuracy).text = String.format("%sm", FloatFormat.f3(deviceStatus.hgtAccuracy))
        requireView().findViewById<TextSaoItem>(R.id.tv_latitude).text = FloatFormat.f7(deviceStatus.latitude)
        requireView().findViewById<TextSaoItem>(R.id.tv_longitude).text = FloatFormat.f7(deviceStatus.longitude)
        // The altitude is divided by 1000 before being formatted to two decimals.
        requireView().findViewById<TextSaoItem>(R.id.tv_altitude).text = FloatFormat.f2((deviceStatus.altitude / 1000))
        // Values outside 0 to 6 leave the accuracy label unchanged from the previous refresh.
        when(deviceStatus.coolectType){
            0 ->{
                requireView().findViewById<TextSaoItem>(R.id.tv_accuracy_level).text = getString(R.string.xdk_remote_station_accuracy_type_none)
            }
            1 ->{
                requireView().findViewById<TextSaoItem>(R.id.tv_accuracy_level).text = getString(R.string.xdk_remote_station_accuracy_type_high_input)
            }
            2 ->{
                requireView().findViewById<TextSaoItem>(R.id.tv_accuracy_level).text = getString(R.string.xdk_remote_station_accuracy_type_high)
            }
            3 ->{
                requireView().findViewById<TextSaoItem>(R.id.tv_accuracy_level).text = getString(R.string.xdk_remote_station_accuracy_type_low)
            }
            4 ->{
                requireView().findViewById<TextSaoItem>(R.id.tv_accuracy_level).text = getString(R.string.xdk_remote_station_accuracy_type_low_input)
            }
            // Codes 5 and 6 both show the submeter label.
            5 ->{
                requireView().findViewById<TextSaoItem>(R.id.tv_accuracy_level).text = getString(R.string.xdk_remote_station_accuracy_type_submeter)
            }
            6 ->{
                requireView().findViewById<TextSaoItem>(R.id.tv_accuracy_level).text = getString(R.string.xdk_remote_station_accuracy_type_submeter)
            }
        }

        // Label priority is CORS first, then the cloud station link shown as "A2", and Bluetooth
        // when neither link is active.
        if (RTCMManger.getRTCMManger().isCorsConnected){
            requireView().findViewById<TextView>(R.id.tv_rover_location_info_bt_source).text = "CORS"
        }else if (RTCMManger.getRTCMManger().isXRTCMConnected){
            requireView().findViewById<TextView>(R.id.tv_rover_location_info_bt_source).text = "A2"
        } else{
            requireView().findViewById<TextView>(R.id.tv_rover_location_info_bt_source).text = getString(R.string.xdk_bluetooth)
        }

        // An active CORS or cloud station session always draws the network line green and the
        // status as normal. Only the label differs between "CORS" and the cloud station text.
        if (RTCMManger.getRTCMManger().isCorsConnected){
            requireView().findViewById<ImageView>(R.id.iv_data_link_cloud_station_cors_status).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.iv_data_link_local_network_line)
                .setBackgroundResource(R.drawable.xdk_shape_line_green)
            requireView().findViewById<TextView>(R.id.tv_data_link_local_network_status)
                .setText(R.string.xdk_rover_location_info_data_link_local_network_status_normal)
            // This overwrites the status text set on the line just above, so "CORS" is what
            // remains on screen.
            requireView().findViewById<TextView>(R.id.tv_data_link_local_network_status).text = "CORS"
            requireView().findViewById<ImageView>(R.id.iv_data_link_cloud_station)
                .setImageResource(R.drawable.xdk_ic_data_link_station)
        }else if (RTCMManger.getRTCMManger().isXRTCMConnected){
            requireView().findViewById<ImageView>(R.id.iv_data_link_cloud_station_cors_status).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.iv_data_link_local_network_line)
                .setBackgroundResource(R.drawable.xdk_shape_line_green)
            requireView().findViewById<TextView>(R.id.tv_data_link_local_network_status)
                .setText(R.string.xdk_rover_location_info_data_link_local_network_status_normal)
            requireView().findViewById<TextView>(R.id.tv_data_link_local_network_status).setText(R.string.xdk_cloud_station)
            requireView().findViewById<ImageView>(R.id.iv_data_link_cloud_station)
                .setImageResource(R.drawable.xdk_ic_data_link_station)
        }else{
            // With no network session, the link state is derived from the rover's SIM module
            // instead.
            requireView().findViewById<ImageView>(R.id.iv_data_link_cloud_station_cors_status).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.tv_data_link_local_network_status).setText(R.string.xdk_cloud_station)
            requireView().findViewById<ImageView>(R.id.iv_data_link_cloud_station)
                .setImageResource(R.drawable.xdk_ic_data_link_station)
            // A SIM state of zero or below means no SIM link, so the line is drawn dashed red
            // without checking the message bits.
            if (deviceStatus.SIM_State > 0){
                val state = deviceStatus.SIM_RTCM_State
                // Only bits 1, 2, 4, 8 and 128 count as receiving data. For example, a state of 48
                // (16 + 32) still shows the link as disconnected.
                if ((state and 1) == 1 || (state and 2) == 2 || (state and 4) == 4
                    || (state and 8) == 8 || (state and 128) == 128){
                    requireView().findViewById<View>(R.id.iv_data_link_local_network_line)
                        .setBackgroundResource(R.drawable.xdk_shape_line_green)
                    requireView().findViewById<TextView>(R.id.tv_data_link_local_network_status)
                        .setText(R.string.xdk_rover_location_info_data_link_local_network_status_normal)
                }else{
                    requireView().findViewById<View>(R.id.iv_data_link_local_network_line)
                        .setBackgroundResource(R.drawable.xdk_shape_line_dash_red)
                    requireView().findViewById<TextView>(R.id.tv_data_link_local_network_status)
                        .setText(R.string.xdk_rover_location_info_data_link_local_network_status_disconnect)
                }
            }else{
                requireView().findViewById<View>(R.id.iv_data_link_local_network_line)
                    .setBackgroundResource(R.drawable.xdk_shape_line_dash_red)
                requireView().findViewById<TextView>(R.id.tv_data_link_local_network_status)
                    .setText(R.string.xdk_rover_location_info_data_link_local_network_status_disconnect)
            }
        }

        val nrf_RTCM_State = deviceStatus.NRF_RTCM_State
        val stationConfig = rtkStatusData.stationConfig
        // Bit 0 of module_Port enables the radio port. Only then is the mobile station panel
        // considered at all.
        if ((stationConfig.module_Port and 1) == 1){

            // Uses the same bit test as the SIM link, applied to the radio's message mask. When
            // data is arriving, the panel is shown and the source icon and name switch to the
            // mobile station.
            if ((nrf_RTCM_State and 1) == 1 || (nrf_RTCM_State and 2) == 2 || (nrf_RTCM_State and 4) == 4
                || (nrf_RTCM_State and 8) == 8 || (nrf_RTCM_State and 128) == 128){
                requireView().findViewById<View>(R.id.cl_rover_data_link_mobile_station).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.tv_data_link_mobile_station_connect_status_line)
                    .setBackgroundResource(R.drawable.xdk_shape_line_green)
                requireView().findViewById<TextView>(R.id.tv_data_link_mobile_station_connect_status)
                    .setText(R.string.xdk_rover_location_info_data_link_local_network_status_normal)
                requireView().findViewById<TextView>(R.id.tv_data_link_cloud_station_name)
                    .setText(R.string.xdk_mobile_station)
                requireView().findViewById<ImageView>(R.id.iv_data_link_cloud_station)
                    .setImageResource(R.drawable.xdk_ic_data_link_mobile_station)
                // Shows the channel as the short channel label followed by the NRF channel number,
                // formatted in the default locale.
                requireView().findViewById<TextView>(R.id.tv_data_link_mobile_station_connect_channel).text = String.format(
                    Locale.getDefault(), "%s%d",
                        getString(R.string.xdk_channel_simple),
                        stationConfig.NRF_Channel
                    )
            }else{
                // With the port enabled but no qualifying messages, the panel is hidden and the
                // source reverts to the cloud station.
                requireView().findViewById<View>(R.id.cl_rover_data_link_mobile_station).visibility = View.GONE
                requireView().findViewById<View>(R.id.tv_data_link_mobile_station_connect_status_line)
                    .setBackgroundResource(R.drawable.xdk_shape_line_dash_red)
                requireView().findViewById<TextView>(R.id.tv_data_link_mobile_station_connect_status)
                    .setText(R.string.xdk_rover_location_info_data_link_local_network_status_disconnect)
                requireView().findViewById<TextView>(R.id.tv_data_link_cloud_station_name)
                    .setText(R.string.xdk_cloud_station)
                requireView().findViewById<ImageView>(R.id.iv_data_link_cloud_station)
                    .setImageResource(R.drawable.xdk_ic_data_link_station)
            }
        }else{
            // With the radio port disabled, the panel is hidden and the cloud station is shown,
            // whatever the radio mask holds.
            requireView().findViewById<View>(R.id.cl_rover_data_link_mobile_station).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tv_data_link_cloud_station_name)
                .setText(R.string.xdk_cloud_station)
            requireView().findViewById<ImageView>(R.id.iv_data_link_cloud_station)
                .setImageResource(R.drawable.xdk_ic_data_link_station)
        }
        // The remote station's status code sets the remote line and its label. Only STATUS_CODE_OK
        // draws the line green.
        val statusCode = deviceStatus.statusCode

        when (statusCode) {
            RTKStatus.DeviceStatus.STATUS_CODE_NOT_NO_RESPONSE -> {//无响应
                requireView().findViewById<TextView>(R.id.tv_data_link_remote_cloud_station_remote_station_status).setText(R.string.xdk_remote_status_no_response)
                requireView().findViewById<View>(R.id.iv_data_link_remote_rtk_line).setBackgroundResource(R.drawable.xdk_shape_line_dash_red)
            }
            RTKStatus.DeviceStatus.STATUS_CODE_OK ->{//正常工作
                requireView().findViewById<TextView>(R.id.tv_data_link_remote_cloud_station_remote_station_status)
                        .setText(R.string.xdk_rover_location_info_data_link_local_network_status_normal)
                requireView().findViewById<View>(R.id.iv_data_link_remote_rtk_line).setBackgroundResource(R.drawable.xdk_shape_line_green)
            }
            RTKStatus.DeviceStatus.STATUS_CODE_OUT_OF_REACH ->{//out of reach
                requireView().findViewById<View>(R.id.iv_data_link_remote_rtk_line).setBackgroundResource(R.drawable.xdk_shape_line_dash_red)
                requireView().findViewById<TextView>(R.id.tv_data_link_remote_cloud_station_remote_station_status).setText(R.string.xdk_remote_status_out_of_reach)
            }
            RTKStatus.DeviceStatus.STATUS_CODE_OFFLINE ->{//offline
                requireView().findViewById<View>(R.id.iv_data_link_remote_rtk_line).setBackgroundResource(R.drawable.xdk_shape_line_dash_red)
                requireView().findViewById<TextView>(R.id.tv_data_link_remote_cloud_station_remote_station_status).setText(R.string.xdk_remote_status_offline)
            }
            RTKStatus.DeviceStatus.STATUS_CODE_RTCM_ABNORMAL ->{//Data lost
                requireView().findViewById<View>(R.id.iv_data_link_remote_rtk_line)
                        .setBackgroundResource(R.drawable.xdk_shape_line_dash_red)
                requireView().findViewById<TextView>(R.id.tv_data_link_remote_cloud_station_remote_station_status).setText(R.string.xdk_remote_status_data_lost)
            }
            RTKStatus.DeviceStatus.STATUS_CODE_LOW_POWER ->{//Low power
                requireView().findViewById<View>(R.id.iv_data_link_remote_rtk_line)
                    .setBackgroundResource(R.drawable.xdk_shape_line_dash_red)
                 requireView().findViewById<TextView>(R.id.tv_data_link_remote_cloud_station_remote_station_status).setText(R.string.xdf_remote_status_low_power)
            }
            RTKStatus.DeviceStatus.STATUS_CODE_NOT_FOUND ->{//Station Not Found
                requireView().findViewById<TextView>(R.id.tv_data_link_remote_cloud_station_remote_station_status).setText(R.string.xdk_remote_status_not_found)
                requireView().findViewById<View>(R.id.iv_data_link_remote_rtk_line).setBackgroundResource(R.drawable.xdk_shape_line_dash_red)
            }
            RTKStatus.DeviceStatus.STATUS_CODE_STATION_BEEN_MOVED ->{ //Station has been moved
                requireView().findViewById<View>(R.id.iv_data_link_remote_rtk_line)
                        .setBackgroundResource(R.drawable.xdk_shape_line_dash_red)
                requireView().findViewById<TextView>(R.id.tv_data_link_remote_cloud_station_remote_station_status).setText(R.string.xdk_remote_status_station_been_moved)
            }
            else ->{
                // Any code not listed above is shown as unknown with a dashed red line.
                requireView().findViewById<View>(R.id.iv_data_link_remote_rtk_line)
                        .setBackgroundResource(R.drawable.xdk_shape_line_dash_red)
                requireView().findViewById<TextView>(R.id.tv_data_link_remote_cloud_station_remote_station_status).setText(R.string.xdk_unknown)
            }

        }

    }

    /**
     * Set just before a lookup request is built and cleared in both the success and error
     * callbacks. It is read only by fillDashBoard.
     */
    private var isGettingRemoteStationInfo: Boolean = false

    /**
     * Looks up the current source station in the cloud, caches its name, and copies its details to
     * the device unless the device already holds that station.
     */
    private fun getRemoteStationInfo(){
        val rtkDataRepo = RTKDataRepo.getInstance()
        val rtkStatusData = rtkDataRepo.rtkStatusData
        // Returns without setting the in-progress flag when no session exists, so the next status
        // event tries again.
        val session: ISession? = rtkDataRepo.session ?: return
        val endPoint = rtkDataRepo.endpoint

        val api = Cloud.getRTK()

        // There is nothing to look up without a connected rover or when the station id is 0, which
        // setStationName shows as unassigned. The flag stays clear in this case too.
        if (rtkStatusData.deviceConnectStatus <= 0 || rtkStatusData.deviceStatus.src_Station_id == 0){
            return
        }
        isGettingRemoteStationInfo = true
        // The request is built on the calling thread with the current id and coordinates. It is
        // sent later, inside the task.
        val stationInfo = api.getStationInfo("YOUR_RTK_API_KEY",rtkStatusData.deviceStatus.src_Station_id, rtkStatusData.deviceStatus.latitude, rtkStatusData.deviceStatus.longitude)

        Task.singleTask {
            // The request is executed synchronously inside the task, and its body is cast to
            // RtkApiResult holding RTKStationInfo.
            val result = stationInfo.execute().body()
            val data = (result as RtkApiResult).data as RTKStationInfo
            // The flag is cleared as soon as a reply is parsed, before the cache is written. A
            // refresh that runs in between can therefore still see a cache miss and start another
            // lookup.
            isGettingRemoteStationInfo = false
            val info = RemoteStationInfo()

            // The name is stored under the id read at this moment, which is the id used on the
            // next dashboard refresh.
            stationNames.put(rtkStatusData.deviceStatus.src_Station_id, data.name)

            // Push the cloud station info to the device only when it does not already hold it
            if (rtkStatusData.remoteStationInfo.station_id != 0 && rtkStatusData.remoteStationInfo.station_id == rtkStatusData.deviceStatus.src_Station_id)
                return@singleTask
            // Copies the cloud record field by field into the protocol model that the device
            // command expects.
            info.Altitude = data.altitude
            info.CoolectType = data.coolect_type
            info.Latitude = data.latitude
            info.Longitude = data.longitude
            info.SatelliteNumber = data.satellite_number
            info.SIM_Rssi = data.sim_rssi
            info.SIM_State = data.sim_state
            info.station_id = data.station_id
            info.Voltage = data.voltage

            try{
                // The command is sent to the repository's endpoint. If the session is null, the
                // safe calls skip the send silently.
                val commandUpdate = xrtkProtocol.setRemoteStationInfo(info)
                session?.call(commandUpdate as ICommand<*>)?.setTo(endPoint)?.execute()
            }catch (e:IOException){
                e.printStackTrace()
            }
        }.error {
            // On failure the flag is cleared, so the next status event can retry the lookup.
            isGettingRemoteStationInfo = false
            Log.e("RoverLocationFragment", it.message, it)
        }.start()

    }

    /**
     * Formats the label as the name followed by the id in parentheses. For example, name "North"
     * with id 17 gives "North(17)".
     */
    private fun setStationName(stationName: String?, stationId: Int){
        var station_name = stationName
        // A missing name becomes empty, so an unknown station with id 17 shows as "(17)".
        if (station_name == null)
            station_name = ""
        // An id of 0 shows the unassigned text in place of the number and turns the label red.
        if (stationId == 0){
            var name = station_name + String.format("(%s)", getString(R.string.xdk_unassigned))
            val spannableString = SpannableString(name)
            requireView().findViewById<TextSaoItem>(R.id.tv_station_id).textColor = kit.uiHelper.getColor(R.color.base_color_red)
            requireView().findViewById<TextSaoItem>(R.id.tv_station_id).text = spannableString
        }else{
            var name = station_name + String.format("(%s)", stationId.toString())
            val spannableString = SpannableString(name)
            requireView().findViewById<TextSaoItem>(R.id.tv_station_id).textColor = kit.uiHelper.getColor(R.color.base_color_text)
            requireView().findViewById<TextSaoItem>(R.id.tv_station_id).text = spannableString
        }
    }
}
