/*
 * Shows the cellular status of the RTK device's network cards and drives a switch that opens or
 * closes a cloud RTCM link to the rover. Every value comes from the RTKDataRepo singleton: its
 * rtkStatusData fills the card rows, and its session and endpoint carry calls to the rover. Card
 * rows are filled once by initData and again by fillDashBoard each time a UiLooper.UiEvent arrives
 * on EventBus, which happens only between onStart and onStop. A switch click checks RTCMManger: if
 * the link is up, a confirm dialog leads to disconnect; if not, preconditions are checked and
 * connectXRTCM registers a listener. That listener supplies station id and position, pushes cloud
 * station info to the rover, and forwards each received RTCM frame to the rover over the session.
 */
package com.xa.kit.widget.xrtk.common

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView

import com.xa.kit.widget.xrtk.BaseXRTKFragment
import com.xa.kit.widget.xrtk.RTKStatus
import com.xa.kit.widget.xrtk.cors.RTCMManger
import com.xa.kit.widget.xrtk.cors.exception.XRTCMRequestFailException
import com.xa.kit.widget.xrtk.cors.interfaces.OnRequiredXRTCMListener
import com.ralranix.agri.protocol.cors.model.XRTCMInfo
import com.xa.kit.widget.xrtk.util.RTKDataRepo
import com.xa.kit.widget.xrtk.util.ResUtil
import com.xa.kit.widget.xrtk.util.UiLooper
import com.xa.xdk.R
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.operation.session.util.HexString
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKProtocol
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKProtocolRetrofit
import com.ralranix.agri.operation.session.protocol.xrtk.model.RemoteStationInfo
import com.ralranix.cloud.Cloud
import com.ralranix.cloud.rtk.model.RTKStationInfo
import com.ralranix.cloud.util.NetManager
import com.dorravia.support.design.dialog.ConfirmDialogFragment
import com.dorravia.support.design.dialog.DialogActionCallback
import com.dorravia.support.design.dialog.Interface.OnDismissOrCancelListener
import com.dorravia.support.design.dialog.XDialogFragment

import java.io.IOException

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Layout, views and listeners come from the hooks below, which BaseXRTKFragment overrides; kit,
 * used for toasts, speech and main-thread posts, is inherited from it.
 */
class XRTKLinkFragment:BaseXRTKFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_xrtklink
    }

    /**
     * Sets the switch from RTCMManger's live connection state, so a link that is already running
     * shows as on when the page opens.
     */
    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        var isOpen = RTCMManger.getRTCMManger().isXRTCMConnected
        var a2cloud = requireView().findViewById<Switch>(R.id.mapping_sc_rover_link_open_a2_cloud)
        a2cloud.isChecked = isOpen

    }

    /**
     * context?.run skips all filling when the fragment has no context; inside the block, this is
     * the Context that networkStatusToString needs. Card 0 is always filled, and cards 1 and 2
     * depend on the device model.
     */
    override fun initData(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        context?.run {
            val rtkStatusData = RTKDataRepo.getInstance().rtkStatusData
            val networkCardInfo = rtkStatusData.networkCardInfo
            // Operator name comes from the card's mcc/mnc pair and is joined to the mode text with
            // one space by the format below.
            val networkOperatorName0 = ResUtil.networkNameToString(networkCardInfo.mcc0, networkCardInfo.mnc0)
            val networkMode0 = ResUtil.networkModeToString(networkCardInfo.mode0.toInt())
            val networkStatus0 = ResUtil.networkStatusToString(this, networkCardInfo.net_status0.toInt())
            requireView().findViewById<TextView>(R.id.tv_rover_link_network_operator0)
                .text = String.format("%s %s", networkOperatorName0, networkMode0)
            requireView().findViewById<TextView>(R.id.tv_rover_link_network_status0)
                .text = networkStatus0
            requireView().findViewById<ImageView>(R.id.iv_rover_link_network_riss0)
                .setImageResource(ResUtil.rssiIcon(networkCardInfo.rssi0.toInt()))

            // Only the fixed and moving three-gateway models show the two extra card rows; for any
            // other dev_model both extra containers are set to GONE.
            if (rtkStatusData.deviceInfo.dev_model === RTKStatus.DeviceInfo.FIX_THREE_GATEWAYS || rtkStatusData.deviceInfo.dev_model === RTKStatus.DeviceInfo.MOVE_THREE_GATEWAYS) {
                val networkOperatorName1 = ResUtil.networkNameToString(networkCardInfo.mcc1, networkCardInfo.mnc1)
                val networkMode1 = ResUtil.networkModeToString(networkCardInfo.mode1.toInt())
                val networkStatus1 = ResUtil.networkStatusToString(this, networkCardInfo.net_status1.toInt())
                requireView().findViewById<TextView>(R.id.tv_rover_link_network_operator1)
                    .text = String.format("%s %s", networkOperatorName1, networkMode1)
                requireView().findViewById<TextView>(R.id.tv_rover_link_network_status1)
                    .text = networkStatus1
                requireView().findViewById<ImageView>(R.id.iv_rover_link_network_riss1)
                    .setImageResource(ResUtil.rssiIcon(networkCardInfo.rssi1.toInt()))

                val networkOperatorName2 = ResUtil.networkNameToString(networkCardInfo.mcc2, networkCardInfo.mnc2)
                val networkMode2 = ResUtil.networkModeToString(networkCardInfo.mode2.toInt())
                val networkStatus2 = ResUtil.networkStatusToString(this, networkCardInfo.net_status2.toInt())
                requireView().findViewById<TextView>(R.id.tv_rover_link_network_operator2)
                    .text = String.format("%s %s", networkOperatorName2, networkMode2)
                requireView().findViewById<TextView>(R.id.tv_rover_link_network_status2)
                    .text = networkStatus2
                requireView().findViewById<ImageView>(R.id.iv_rover_link_network_riss2)
                    .setImageResource(ResUtil.rssiIcon(networkCardInfo.rssi2.toInt()))
                requireView().findViewById<LinearLayout>(R.id.ll_rover_link_container_network_card2)
                    .setVisibility(View.VISIBLE)
                requireView().findViewById<LinearLayout>(R.id.ll_rover_link_container_network_card3)
                    .setVisibility(View.VISIBLE)
            } else {
                requireView().findViewById<LinearLayout>(R.id.ll_rover_link_container_network_card2)
                    .setVisibility(View.GONE)
                requireView().findViewById<LinearLayout>(R.id.ll_rover_link_container_network_card3)
                    .setVisibility(View.GONE)
            }
        }

    }

    /**
     * The click handler branches on RTCMManger's state rather than on the switch. A Switch toggles
     * itself before onClick runs, so its checked value is already flipped, and each path below
     * sets it back explicitly.
     */
    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        requireView().findViewById<Switch>(R.id.mapping_sc_rover_link_open_a2_cloud).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                val isOpen = RTCMManger.getRTCMManger().isXRTCMConnected
                if (isOpen) {
                    disconnectXRTCM()
                } else {
                    connectXRTCM()
                }
            }
        })
    }

    /**
     * Asks before closing the link. The click has already turned the switch off, so closing or
     * answering No sets it back on. Only Yes calls disconnectXRTCM, leaves the switch off and
     * announces the disconnect by toast and speech.
     */
    private fun disconnectXRTCM() {

        val a2Manger = RTCMManger.getRTCMManger()
        val confirmDialog = ConfirmDialogFragment()
        confirmDialog.setIcon(
            R.drawable.xdk_ic_warning
        )
        confirmDialog.setMessage(
            getString(R.string.xdk_a2_cloud_confirm_to_disconnect)
        )
        // Sets the switch back to checked whenever this listener fires, so a dialog closed without
        // Yes leaves the link shown as on.
        confirmDialog.setOnDismissOrCancelListener(object : OnDismissOrCancelListener {
            override fun onDismissOrCancel() {
                val a2Cloud = requireView().findViewById<Switch>(R.id.mapping_sc_rover_link_open_a2_cloud)
                a2Cloud.isChecked = true
            }
        })
        confirmDialog.setCallback(object : DialogActionCallback() {
            override fun onYes(xDialogFragment: XDialogFragment?) {
                // The manager captured above is the same singleton that the click handler queried.
                a2Manger.disconnectXRTCM()
                val a2Cloud = requireView().findViewById<Switch>(R.id.mapping_sc_rover_link_open_a2_cloud)
                a2Cloud.isChecked = false
                kit.showToast(
                    getString(R.string.xdk_a2_cloud_is_disconnected)
                )
                kit.speak(
                    getString(R.string.xdk_a2_cloud_is_disconnected)
                )
                xDialogFragment?.dismiss()
            }

            override fun onNo(xDialogFragment: XDialogFragment?) {
                val a2Cloud = requireView().findViewById<Switch>(R.id.mapping_sc_rover_link_open_a2_cloud)
                a2Cloud.isChecked = true
            }
        })
        confirmDialog.show(fragmentManager)

    }

    /**
     * The switch is shown on at once, then each precondition in turn can turn it off, show and
     * speak a message, and return before any request is made. The checks run in this order: open
     * session, phone network, device connect status, position fix, remote station id. Example:
     * with remote_station_id 0 and all else fine, the last check fails and no link is started.
     */
    private fun connectXRTCM() {
        val a2Cloud = requireView().findViewById<Switch>(R.id.mapping_sc_rover_link_open_a2_cloud)
        a2Cloud.isChecked = true
        val session = RTKDataRepo.getInstance().session

        // The session is what carries RTCM frames and station info to the rover, so a missing or
        // closed one ends here.
        if (null == session || !session.isOpened) {
            kit.showToast(
                getString(R.string.xdk_rover_connect_not_connected)
            )
            kit.speak(
                getString(R.string.xdk_rover_connect_not_connected)
            )
            val a2_cloud = requireView().findViewById<Switch>(R.id.mapping_sc_rover_link_open_a2_cloud)
            a2_cloud.isChecked = false
            return

        }
        val dataRepo = RTKDataRepo.getInstance()
        val rtkStatusData = dataRepo.rtkStatusData
        // NetManager reports the phone's own network; the cloud request cannot run without it.
        if (!NetManager.getInstance().isConnected()) {
            kit.showToast(
                getString(R.string.xdk_no_connect)
            )
            kit.speak(
                getString(R.string.xdk_no_connect)
            )
            val a2Cloud = requireView().findViewById<Switch>(R.id.mapping_sc_rover_link_open_a2_cloud)
            a2Cloud.isChecked = false
            return
        }
        // A deviceConnectStatus of zero or below counts as a rover that is not connected, even
        // when the session is open.
        if (rtkStatusData.deviceConnectStatus <= 0) {
            kit.showToast(
                getString(R.string.xdk_rover_connect_not_connected)
            )
            kit.speak(
                getString(R.string.xdk_rover_connect_not_connected)
            )
            val a2_cloud = requireView().findViewById<Switch>(R.id.mapping_sc_rover_link_open_a2_cloud)
            a2_cloud.isChecked = false
            return
        }
        // FIX_MODE_NONE means no position, and the request below sends deviceStatus latitude and
        // longitude.
        if (dataRepo.rtkStatusData.deviceStatus.fix_mode == RTKStatus.DeviceStatus.FIX_MODE_NONE) {
            kit.showToast(
                getString(R.string.xdk_cors_error_no_position)
            )
            kit.speak(
                getString(R.string.xdk_cors_error_no_position)
            )
            val a2_cloud = requireView().findViewById<Switch>(R.id.mapping_sc_rover_link_open_a2_cloud)
            a2_cloud.isChecked = false
            return
        }
        // A remote station id of zero or below means none is set; this id is the first field of
        // the XRTCMInfo built later.
        if (rtkStatusData.rtkConfig.remote_station_id <= 0) {
            kit.showToast(
                getString(R.string.xdk_rover_station_setting_remote_station_not_set)
            )
            kit.speak(
                getString(R.string.xdk_rover_station_setting_remote_station_not_set)
            )
            val a2_cloud = requireView().findViewById<Switch>(R.id.mapping_sc_rover_link_open_a2_cloud)
            a2_cloud.isChecked = false
            return
        }
        val rtcmManger = RTCMManger.getRTCMManger()
        // RTCMManger drives this listener through the link's life. Its UI work is posted with
        // kit.runOnMainThread, and its session calls use the session checked above.
        rtcmManger.connectXRTCM(object : OnRequiredXRTCMListener {

            private lateinit var mRTKSession: ISession
            // One protocol instance per connection, shared by the station push and every RTCM
            // frame send.
            val xrtkProtocol: XRTKProtocol =
                XRTKProtocolRetrofit().create(XRTKProtocol::class.java)

            // Announces that the link is opening; the toast and speech are posted to the main
            // thread.
            override fun onPreRequest() {
                mRTKSession = session
                kit.runOnMainThread(Runnable {
                    kit.showToast(
                        getString(R.string.xdk_a2_cloud_is_open)
                    )
                    kit.speak(
                        getString(R.string.xdk_a2_cloud_is_open)
                    )
                })
            }

            // Starts the station sync without waiting for it, then builds XRTCMInfo from the repo
            // as it is now: remote_station_id, then deviceStatus latitude and longitude.
            override fun onRequiredXRTCMInfo(): XRTCMInfo {
                checkRemoteStationId()
                var rtkStatusData = RTKDataRepo.getInstance().rtkStatusData
                return XRTCMInfo(
                    rtkStatusData.rtkConfig.remote_station_id,
                    rtkStatusData.deviceStatus.latitude,
                    rtkStatusData.deviceStatus.longitude
                )
            }

            // When the known remote station differs from the rover's source station,
            // fetch its info from the cloud and push it to the rover.
            private fun checkRemoteStationId() {
                val rtk = Cloud.RTK
                var rtkStatusData = RTKDataRepo.getInstance().rtkStatusData
                // Fetches when no station is cached or the cached one is not the rover's source
                // station. Examples: cached 0 leads to a fetch; cached 12 with src 12 skips;
                // cached 12 with src 15 fetches station 15 at the rover's current position.
                if (rtkStatusData.remoteStationInfo.station_id == 0
                    || rtkStatusData.remoteStationInfo.station_id != rtkStatusData.deviceStatus.src_Station_id) {
                    // Only builds the call; it is executed on a worker thread in the task below.
                    val stationInfo = rtk.getStationInfo(
                        "RTK_API_KEY_PLACEHOLDER",
                        rtkStatusData.deviceStatus.src_Station_id,
                        rtkStatusData.deviceStatus.latitude,
                        rtkStatusData.deviceStatus.longitude
                    )
                    Task.singleTask {
                        // execute() is a blocking call, run inside Task.singleTask so it stays off
                        // the thread that asked for XRTCMInfo; the station record is read from the
                        // body's data field.
                        val apiResult= (stationInfo.execute().body()!!)
                        val rtkStationInfo: RTKStationInfo = apiResult.data
                        // Copies each cloud station field into the protocol's RemoteStationInfo,
                        // one by one.
                        val remoteStationInfo = RemoteStationInfo()
                        remoteStationInfo.Altitude = rtkStationInfo.altitude
                        remoteStationInfo.CoolectType = rtkStationInfo.coolect_type
                        remoteStationInfo.Latitude = rtkStationInfo.latitude
                        remoteStationInfo.Longitude = rtkStationInfo.longitude
                        remoteStationInfo.SatelliteNumber = rtkStationInfo.satellite_number
                        remoteStationInfo.SIM_Rssi = rtkStationInfo.sim_rssi
                        remoteStationInfo.SIM_State = rtkStationInfo.sim_state
                        remoteStationInfo.station_id = rtkStationInfo.station_id
                        remoteStationInfo.Voltage = rtkStationInfo.voltage
                        try {
                            xrtkProtocol.run {
                                // Pushes the station info to the rover's endpoint and blocks until
                                // execute returns; the result value is read and not used. An
                                // IOException is printed and dropped, with no retry here.
                                session.call(setRemoteStationInfo(remoteStationInfo))
                                    .setTo(RTKDataRepo.getInstance().endpoint)
                                    .execute()
                                    .result
                            }
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }.start()

                }
            }

            // Frames are forwarded only while the manager still reports the link as connected, so
            // frames that arrive after a disconnect are dropped.
            override fun onRequestRTCM(bytes: ByteArray) {
                val a2Manger = rtcmManger
                if (a2Manger.isXRTCMConnected()) {
                    Log.d("xyq", "发送RTCM到测绘器(" + bytes.size + " bytes)")
                    setRTCMToRover(xrtkProtocol, bytes)
                }
            }

            // Reads the endpoint and status again for each frame, so a change to either takes
            // effect on the next frame; nothing is sent unless deviceConnectStatus is above zero.
            private fun setRTCMToRover(xrtkProtocol: XRTKProtocol, data: ByteArray) {
                val endpoint = RTKDataRepo.getInstance().endpoint
                val rtkStatusData = RTKDataRepo.getInstance().rtkStatusData
                if (rtkStatusData.deviceConnectStatus > 0 && null != session) {
                    try {
                        Log.d(
                            "xyq",
                            "  RTCM数据：" + HexString.valueOf(data)
                        )
                        // Each frame is a separate call built with retry(0) and noWait(true), and
                        // its result is not read.
                        xrtkProtocol.run {
                            session.call(sendRTCMFrame(data))
                                .setTo(endpoint)
                                .retry(0)
                                .noWait(true)
                                .execute()
                        }

                        Log.d("xyq", "发送RTCM到测绘器：OK")
                    } catch (e: IOException) {
                        // A failed send closes the cloud link only if the device status has
                        // dropped to zero or below; otherwise the link stays open and the next
                        // frame is tried as usual.
                        Log.w(
                            "xyq",
                            "发送RTCM到测绘器：FAIL, " + e.javaClass.simpleName + ", " + e.message
                        )
                        if (rtkStatusData.deviceConnectStatus <= 0) {
                            val xrtkCloudManage = RTCMManger.getRTCMManger()
                            xrtkCloudManage.disconnectXRTCM()
                        }
                        e.printStackTrace()
                    }
                }
            }

            // Only XRTCMRequestFailException is acted on; other errors are ignored. isAdded is
            // tested before posting and again inside the runnable, because the fragment may detach
            // before the runnable runs.
            override fun onRequestError(throwable: Throwable) {
                if (throwable is XRTCMRequestFailException) {
                    if (isAdded) {
                        kit.runOnMainThread(Runnable {
                            kit.showToast(
                                getString(R.string.xdk_a2_cloud_is_disconnected)
                            )
                            kit.speak(
                                getString(R.string.xdk_a2_cloud_is_disconnected)
                            )
                            if (isAdded) {
                                requireView().findViewById<Switch>(R.id.mapping_sc_rover_link_open_a2_cloud)
                                    .setChecked(false)
                            }
                        })
                    }
                }
            }

            // Turns the switch off on the main thread if the fragment is still attached, so a link
            // that ends on its own is shown as off.
            override fun onDisconnect() {
                kit.runOnMainThread(Runnable {
                    if (isAdded) {
                        requireView().findViewById<Switch>(R.id.mapping_sc_rover_link_open_a2_cloud)
                            .setChecked(false)
                    }
                })
            }
        })
    }

    /**
     * Registering here and unregistering in onStop limits event delivery to the started state and
     * keeps the bus from holding a stopped fragment.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread, where views may be touched; every UiEvent repaints all cards,
     * whatever the event contains.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRtkStatusChange(event: UiLooper.UiEvent) {
        fillDashBoard()
    }

    /**
     * Repeats initData's filling for live updates. The early return covers a detached fragment or
     * a null context, and the context!! calls below rely on that guard.
     */
    private fun fillDashBoard() {
        if (!isAdded || context == null) {
            return
        }
        val rtkStatusData = RTKDataRepo.getInstance().rtkStatusData
        val networkCardInfo = rtkStatusData.networkCardInfo
        val networkOperatorName0 =
            ResUtil.networkNameToString(networkCardInfo.mcc0, networkCardInfo.mnc0)
        val networkMode0 = ResUtil.networkModeToString(networkCardInfo.mode0.toInt())
        val networkStatus0 = ResUtil.networkStatusToString(
            context!!,
            networkCardInfo.net_status0.toInt()
        )
        // This string template gives the same text as the String.format call in initData.
        requireView().findViewById<TextView>(R.id.tv_rover_link_network_operator0)
            .setText("$networkOperatorName0 $networkMode0")
        requireView().findViewById<TextView>(R.id.tv_rover_link_network_status0)
            .setText(networkStatus0)
        requireView().findViewById<ImageView>(R.id.iv_rover_link_network_riss0)
            .setImageResource(ResUtil.rssiIcon(networkCardInfo.rssi0.toInt()))


        // Same model rule as in initData: only the two three-gateway models show cards 1 and 2.
        if (rtkStatusData.deviceInfo.dev_model === RTKStatus.DeviceInfo.FIX_THREE_GATEWAYS || rtkStatusData.deviceInfo.dev_model === RTKStatus.DeviceInfo.MOVE_THREE_GATEWAYS) {
            val networkOperatorName1 =
                ResUtil.networkNameToString(networkCardInfo.mcc1, networkCardInfo.mnc1)
            val networkMode1 = ResUtil.networkModeToString(networkCardInfo.mode1.toInt())
            val networkStatus1 = ResUtil.networkStatusToString(
                context!!,
                networkCardInfo.net_status1.toInt()
            )
            requireView().findViewById<TextView>(R.id.tv_rover_link_network_operator1)
                .setText("$networkOperatorName1 $networkMode1")
            requireView().findViewById<TextView>(R.id.tv_rover_link_network_status1)
                .setText(networkStatus1)
            requireView().findViewById<ImageView>(R.id.iv_rover_link_network_riss1)
                .setImageResource(ResUtil.rssiIcon(networkCardInfo.rssi1.toInt()))

            val networkOperatorName2 =
                ResUtil.networkNameToString(networkCardInfo.mcc2, networkCardInfo.mnc2)
            val networkMode2 = ResUtil.networkModeToString(networkCardInfo.mode2.toInt())
            val networkStatus2 = ResUtil.networkStatusToString(
                context!!,
                networkCardInfo.net_status2.toInt()
            )
            requireView().findViewById<TextView>(R.id.tv_rover_link_network_operator2)
                .setText("$networkOperatorName2 $networkMode2")
            requireView().findViewById<TextView>(R.id.tv_rover_link_network_status2)
                .setText(networkStatus2)
            requireView().findViewById<ImageView>(R.id.iv_rover_link_network_riss2)
                .setImageResource(ResUtil.rssiIcon(networkCardInfo.rssi2.toInt()))

            requireView().findViewById<LinearLayout>(R.id.ll_rover_link_container_network_card2)
                .setVisibility(View.VISIBLE)
            requireView().findViewById<LinearLayout>(R.id.ll_rover_link_container_network_card3)
                .setVisibility(View.VISIBLE)
        } else {
            // For single-card models both extra containers stay hidden, even if they were shown by
            // an earlier event.
            requireView().findViewById<LinearLayout>(R.id.ll_rover_link_container_network_card2)
                .setVisibility(View.GONE)
            requireView().findViewById<LinearLayout>(R.id.ll_rover_link_container_network_card3)
                .setVisibility(View.GONE)
        }
    }
}
