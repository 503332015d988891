/*
 * Shows and edits a base station's general settings: name, station ID, radio channel, radio and
 * Bluetooth broadcast switches, and a share QR code. Clicks wired in initListener start Task
 * blocks that read the station or RTK config over the session, change one field or bit, write it
 * back and often send apply. Their success and error callbacks then re-enable controls and show
 * toasts. Displayed values come from the shared RTK.data and are refreshed only in onResume
 * through updateViews. Tasks that reach the session read sessionManager, so they must not run
 * before onCreate assigns it.
 */
package com.ralranix.agri.rtkbasesetting.ui.device

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import com.xa.kit.widget.item.ButtonSaoItem
import com.xa.kit.widget.item.SwitchSaoItem
import com.xa.kit.widget.item.TextSaoItem
import com.ralranix.agri.base.widget.dialog.EditTextDialog
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.operation.session.util.HexString
import com.ralranix.agri.common.utils.NetworkUtil
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.IResp
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.xrtk.model.RTKConfig
import com.ralranix.agri.operation.session.protocol.xrtk.model.StationConfig
import com.ralranix.agri.rtkbasesetting.R
import com.ralranix.agri.rtkbasesetting.model.RtkBaseData
import com.ralranix.agri.rtkbasesetting.repo.RTK
import com.ralranix.agri.rtkbasesetting.ui.dialog.BaseDetailFragment
import com.ralranix.agri.rtkbasesetting.ui.dialog.ITabFragment
import com.ralranix.agri.rtkbasesetting.util.Constants
import com.ralranix.agri.rtkbasesetting.util.ContentRes
import com.ralranix.agri.rtkbasesetting.util.ErrorCodeException
import com.ralranix.agri.rtkbasesetting.util.SessionManager
import com.ralranix.agri.rtkbasesetting.util.UTC
import com.ralranix.agri.rtkbasesetting.widget.ListSheetDialog
import com.ralranix.cloud.Cloud
import java.net.SocketTimeoutException
import java.util.concurrent.TimeoutException

class DeviceGeneralFragment : BaseDetailFragment(), ITabFragment {

    override fun getLayoutId(): Int {
        return R.layout.rtkbasesetting_device_detail_general
    }

    override val tabIcon: Int get() {
        return R.drawable.rtkbasesetting_ic_tab_xrtk
    }

    /**
     * Radio channel and both broadcast rows are shown only for a Bluetooth session; updateViews
     * applies the same visibility rule again on each resume.
     */
    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        super.initListener(inflater, container, savedInstanceState)

        requireView().findViewById<TextSaoItem>(R.id.item_station_name).apply {
            actionClickable = true
            setOnClickAction {
                showStationRenameDialog()
            }
        }

        requireView().findViewById<TextSaoItem>(R.id.item_radio_channel).apply {
            visibility = if (RTK.isBluetoothSession()) View.VISIBLE else View.GONE
            setOnClickListener {
                showChannelDialog()
            }
        }

        // Station ID renting is bound to the action area only, and updateViews sets
        // actionClickable to false on every refresh.
        requireView().findViewById<TextSaoItem>(R.id.item_station_id).apply {
            actionClickable = true
            setOnClickAction {
                rentStationIdTask()
            }
        }

        // 设置电波发播开关
        requireView().findViewById<SwitchSaoItem>(R.id.item_radio).apply {
            visibility = if (RTK.isBluetoothSession()) View.VISIBLE else View.GONE
            setSwitchChangedAction {
                // Passes the switch's new checked state; applyRfBroadcast disables the switch
                // until the round trip ends.
                applyRfBroadcast(it.checked)
            }
        }

        // 设置蓝牙发播开关
        requireView().findViewById<SwitchSaoItem>(R.id.item_bt).apply {
            visibility = if (RTK.isBluetoothSession()) View.VISIBLE else View.GONE
            setSwitchChangedAction {
                applyBtBroadcast(it.checked)
            }
        }

        // 共享二维码
        requireView().findViewById<ButtonSaoItem>(R.id.item_sharecode).apply {
            setOnClickListener {
                // The QR dialog is built from the station ID held in RTK.data, which may lag the
                // module until the next refresh.
                Share.generatorQrcodeDialog(requireContext(), RTK.data.stationId).show()
            }
        }
    }

    /**
     * 租赁一个基准站ID
     */
    private fun rentStationIdTask() {
        // The context is taken here, before the task starts, so the error strings can be built
        // inside the task body.
        val context = ContentRes.context
        Task.singleTask<Int> {

            // 没有网络抛出异常
            if (!NetworkUtil.isNetworkAvailable(getContext())) {
                throw RuntimeException(context.getString(R.string.rtkbasesetting_common_nonetwork))
            }

            val ds = RTK.data.status
            // 没有定位或者卫星数不足，不允许租赁
            if (ds.satellites <= 6 || ds.latitude == 0.0 && ds.longitude == 0.0 ) {
                throw RuntimeException(context.getString(R.string.rtkbasesetting_common_noposition))
            }

            // 申请租户ID
            val response = Cloud.getRTK().rentStationId(
                "APP_KEY_PLACEHOLDER",
                HexString.valueOf(RTK.data.info.deviceId, ""),
                -1,
                ds.latitude,
                ds.longitude,
                ds.workMode,
                UTC.getUTCTimestamp(ds.gpsWeek.toLong(), ds.gpsITOW)/1000
            ).execute()

            // Three checks give three different messages: an HTTP failure (with its status code
            // appended), an empty body, and an API status other than 200.
            if (!response.isSuccessful) {
                throw RuntimeException(
                        context.getString(R.string.rtkbasesetting_common_httperror) + response.code()
                )
            }

            val apiResult = response.body()
            if (apiResult == null) {
                throw RuntimeException(context.getString(R.string.rtkbasesetting_common_cloud_nobody))
            }

            if (apiResult.status != 200) {
                throw RuntimeException(context.getString(R.string.rtkbasesetting_common_cloud_apierror) + apiResult.status)
            }

            // This returned ID becomes `it` in the success callback below.
            return@singleTask  apiResult.data.station_id
        }.success {
            // Renting only reserves the ID on the server; this second task writes it into the
            // module.
            setStationIdTask(sessionManager.session, RTK.endpoint, it)
        }.error {
            it.printStackTrace()
            XToast.showToast(requireContext(), "${requireContext().getString(R.string.rtkbasesetting_init_failed)}： ${it.message} ")
        }.start()
    }

    /**
     * 设置租赁到的基准站ID到模块
     */
    fun setStationIdTask(session: ISession?, toEndPoint: IEndPoint, stationId: Int) {
        val context = ContentRes.context
        // Read, modify, write, then apply. Each result is force-unwrapped, so a missing result
        // throws and ends in the error callback like a false result does.
        Task.singleTask<Unit> {
            if (session == null) {
                throw RuntimeException(getString(R.string.rtkbasesetting_communication_failed))
            }
            val rtk = RTK.api
            // The station config is read from the toEndPoint parameter and then sent back with
            // only Station_id changed, so all other fields keep the values the module reported.
            val config = session.call(rtk.stationConfig).setTo(toEndPoint).execute().result!!
            config.Station_id = stationId

            val setResult = session.call(rtk.setStationConfig(config)).setTo(RTK.endpoint).execute().result!!
            if (!setResult) {
                throw RuntimeException(getString(R.string.rtkbasesetting_setting_failed))
            }

            // Apply runs only after the write returned true; a false apply fails the task with the
            // config-failed message.
            val applyResult = session.call(rtk.apply()).setTo(toEndPoint).execute().result!!
            if (!applyResult) {
                throw RuntimeException(getString(R.string.rtkbasesetting_config_failed))
            }
        }.success {
            XToast.toast(context, R.string.rtkbasesetting_set_successfully)
        }.error {
            it.printStackTrace()
            XToast.toast(requireContext(), "${requireContext().getString(R.string.rtkbasesetting_init_failed)}： ${it.message} ")
        }.start()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes from RTK.data each time the fragment returns to the foreground; none of the
        // task callbacks here call updateViews.
        updateViews(requireContext(), RTK.data)
    }

    /**
     * The order matters. The radio switch's checked and enabled states are set first, because the
     * channel row's enabled state is computed from them further down.
     */
    private fun updateViews(context: Context, dt: RtkBaseData) {
        val connected = dt.connected
        requireView().findViewById<SwitchSaoItem>(R.id.item_radio).checked = dt.stationConfig.isRadioBroadcast()
        requireView().findViewById<SwitchSaoItem>(R.id.item_radio).setEnabled(RTK.isBluetoothSession())
        requireView().findViewById<SwitchSaoItem>(R.id.item_radio).visibility = if (RTK.isBluetoothSession()) View.VISIBLE else View.GONE
        requireView().findViewById<SwitchSaoItem>(R.id.item_bt).checked = dt.stationConfig.isBluetoothBroadcast()
        requireView().findViewById<SwitchSaoItem>(R.id.item_bt).actionClickable = connected
        requireView().findViewById<TextSaoItem>(R.id.item_station_id).text = dt.stationId.toString()
        requireView().findViewById<TextSaoItem>(R.id.item_station_id).actionClickable = false
        requireView().findViewById<TextSaoItem>(R.id.item_station_name).text = dt.stationName
        requireView().findViewById<TextSaoItem>(R.id.item_station_name).actionClickable = true
        // While the status is one of the two coordinate-collection states, the base source row is
        // left blank instead of showing the collect and source types.
        if (dt.status.systemStatus != Constants.STATUS_COLLECT_COORD &&
            dt.status.systemStatus != Constants.STATUS_COLLECT_LOW_COORD) {
            requireView().findViewById<TextSaoItem>(R.id.item_base_source).text = ContentRes.collectTypeToString(dt.status.collectType, dt.status.sourceType)
        } else {
            requireView().findViewById<TextSaoItem>(R.id.item_base_source).text = ""
        }
        requireView().findViewById<TextSaoItem>(R.id.item_base_source).actionClickable = true

        requireView().findViewById<TextSaoItem>(R.id.item_radio_channel)
                .text = ContentRes.channelString(dt.stationConfig.radioChannel)
        // The channel can be changed only when connected and the radio switch is both on and
        // enabled, which also requires a Bluetooth session.
        requireView().findViewById<TextSaoItem>(R.id.item_radio_channel)
                .setEnabled(connected && requireView().findViewById<SwitchSaoItem>(R.id.item_radio).checked && requireView()
                        .findViewById<SwitchSaoItem>(R.id.item_radio).isEnabled())
        requireView().findViewById<TextSaoItem>(R.id.item_radio_channel).actionClickable = true

        requireView().findViewById<ButtonSaoItem>(R.id.item_sharecode).isEnabled = connected
        requireView().findViewById<ButtonSaoItem>(R.id.item_sharecode).actionClickable = true

    }

    private fun applyRfBroadcast(enabled: Boolean) {
        // The switch is disabled so that no second toggle can start a parallel read-modify-write
        // while this one runs.
        requireView().findViewById<SwitchSaoItem>(R.id.item_radio).setEnabled(false)
        Task.singleTask<Unit> {
            val session = sessionManager.session ?: throw RuntimeException(getString(R.string.rtkbasesetting_communication_failed))
            val rtk = RTK.api
            val config = session.call(rtk.stationConfig).setTo(RTK.endpoint).execute().result!!
            Log.d("RTKBASESETTING", "Module_Port: ${config.Module_Port}")
            // Only bit 0 (value 1) of Module_Port changes. For example, 6 becomes 6 or 1 = 7 when
            // enabling, and 7 becomes 7 and inv(1) = 6 when disabling.
            if (enabled) {
                config.Module_Port = config.Module_Port or 1
            } else {
                config.Module_Port = config.Module_Port and 1.inv()
            }

            Log.d("RTKBASESETTING", "Module_Port: ${config.Module_Port}")

            val setStationConfigResult = session.call(rtk.setStationConfig(config)).setTo(RTK.endpoint).execute().result!!
            if (!setStationConfigResult) {
                throw RuntimeException("set fail")
            }
            val applyResult = session.call(rtk.apply()).setTo(RTK.endpoint).execute().result!!
            if (!applyResult) {
                throw RuntimeException("apply fail")
            }
        }.success {
            // On success the switch keeps the state the user chose and is enabled again.
            requireView().findViewById<SwitchSaoItem>(R.id.item_radio).setEnabled(true)
        }.error {
            it.printStackTrace()
            requireView().findViewById<SwitchSaoItem>(R.id.item_radio).setEnabled(true)

            if (it is SocketTimeoutException || it is TimeoutException) {
                XToast.showToast(requireContext(), R.string.rtkbasesetting_time_out)
            } else {
                XToast.showMessage(requireContext(), it.message ?: "failed")
            }
            // On failure the switch is put back to the opposite of the requested state, so it
            // matches the module's state before the change.
            requireView().findViewById<SwitchSaoItem>(R.id.item_radio).checked = !enabled
        }.start()
    }

    /**
     * Same read-modify-write-apply flow as applyRfBroadcast, but it toggles bit 1 of Rtcm_Tx_Port
     * and does not revert the switch on failure.
     */
    private fun applyBtBroadcast(enabled: Boolean) {
        requireView().findViewById<SwitchSaoItem>(R.id.item_bt).setEnabled(false)
        Task.singleTask<Unit> {
            val session = sessionManager.session ?: throw RuntimeException(getString(R.string.rtkbasesetting_communication_failed))
            val rtk = RTK.api

            val config = session.call(rtk.stationConfig).setTo(RTK.endpoint).execute().result!!
            Log.d("RTKBASESETTING", "Rtcm_Tx_Port: ${config.Rtcm_Tx_Port}")

            // Only bit 1 (value 2) changes. For example, 5 or 2 = 7 when enabling, and 7 and
            // inv(2) = 5 when disabling.
            if (enabled) {
                config.Rtcm_Tx_Port = config.Rtcm_Tx_Port or 2
            } else {
                config.Rtcm_Tx_Port = config.Rtcm_Tx_Port and 2.inv()
            }

            Log.d("RTKBASESETTING", "Rtcm_Tx_Port: ${config.Rtcm_Tx_Port}")
            // A TimeoutException from set or apply is rethrown as a RuntimeException with its own
            // message, so the error callback shows that text through showMessage.
            // SocketTimeoutException is not a TimeoutException, so it passes through unchanged and
            // gets the timeout toast.
            try {
                val setConfigResult = session.call(rtk.setStationConfig(config)).setTo(RTK.endpoint).execute().result!!
                if (!setConfigResult) {
                    throw RuntimeException("set config fail")
                }
            } catch (e: TimeoutException) {
                throw RuntimeException("set config timeout")
            }

            try {
                val applyResult = session.call(rtk.apply()).setTo(RTK.endpoint).execute().result!!
                if (!applyResult) {
                    throw RuntimeException("apply fail")
                }
            } catch (e: TimeoutException) {
                throw RuntimeException("apply timeout")
            }
        }.success {
            requireView().findViewById<SwitchSaoItem>(R.id.item_bt).setEnabled(true)
            XToast.showToast(requireContext(), R.string.rtkbasesetting_set_successfully)
        }.error {
            it.printStackTrace()
            requireView().findViewById<SwitchSaoItem>(R.id.item_bt).setEnabled(true)

            if (it is SocketTimeoutException || it is TimeoutException) {
                XToast.showToast(requireContext(), R.string.rtkbasesetting_time_out)
            } else {
                XToast.showMessage(requireContext(), it.message ?: "set failed")
            }
        }.start()
    }

    /**
     * Configures the module to receive corrections for a given cloud station ID. Each of the four
     * steps maps any exception to an ErrorCodeException with its own code, 5001 to 5004, in step
     * order.
     */
    fun applyCloudBaseSource(stationId: Int) {
        Task.singleTask<IResp<Boolean>> {
            val session = sessionManager.session ?: throw RuntimeException(getString(R.string.rtkbasesetting_communication_failed))
            val rtk = RTK.api

            val config = try {
                session.call(rtk.stationConfig).setTo(RTK.endpoint).execute().result!!
            } catch (e: Exception) {
                throw ErrorCodeException(5001, getString(R.string.rtkbasesetting_local_station_config_rw_fain))
            }

            try {
                // Sets bits 0 and 2 of Rtcm_Rx_Port and leaves the other bits as they are. For
                // example, 0 becomes 5 and 2 becomes 7.
                config.Rtcm_Rx_Port = config.Rtcm_Rx_Port or 1
                config.Rtcm_Rx_Port = config.Rtcm_Rx_Port or 4
                // The write's result is not checked here; only an exception counts as failure for
                // this step and the RTK config write below.
                session.call(rtk.setStationConfig(config)).setTo(RTK.endpoint).execute()
            } catch (e: Exception) {
                throw ErrorCodeException(5002, getString(R.string.rtkbasesetting_local_station_config_write_fail))
            }

            val rksb = try {
                session.call(rtk.rtkConfig).setTo(RTK.endpoint).execute().result!!
            } catch (e: Exception) {
                throw ErrorCodeException(5003, getString(R.string.rtkbasesetting_rtk_config_rw_fail))
            }
            // Only these three fields change; the rest of the RTK config is written back as it was
            // read.
            rksb.remote_station_id = stationId
            rksb.Req_type = 0
            rksb.pos_mode = 1
            try {
                session.call(rtk.setRTKConfig(rksb)).setTo(RTK.endpoint).execute()
            } catch (e: Exception) {
                throw ErrorCodeException(5004, getString(R.string.rtkbasesetting_rtk_config_write_fail))
            }
        }.error {
        }.start()
    }

    private fun showChannelDialog() {
        val context = requireView().findViewById<TextSaoItem>(R.id.item_radio_channel).context
        val res = context.resources
        val items = arrayListOf<ListSheetDialog.Item>()
        // Offers 16 channels, 0 to 15. Each label is the channel string followed by the number,
        // and the list position equals the channel number.
        for (i in 0..15) {
            val item = ListSheetDialog.Item()
            item.text = res.getString(R.string.rtkbasesetting_channel) + i
            items.add(item)
        }


        val dialog = ListSheetDialog()
        dialog.data = items
        // The current radioChannel is preselected, so the sheet opens on the channel the module
        // last reported.
        dialog.selectedIndex = RTK.data.stationConfig.radioChannel
        dialog.onSelectedListener = object : ListSheetDialog.OnSelectedListener { override fun onSelected(position: Int) { run setOnSelectedListener@{ val index = position

            // Without a session the selection is dropped silently and no task starts.
            val session = sessionManager.session ?: return@setOnSelectedListener

            Task.singleTask<Boolean> {
                val setting = session.call(RTK.api.stationConfig).setTo(RTK.endpoint).execute().result!!
                // The chosen position is written into NRF_Channel; updateViews reads the channel
                // back from stationConfig.radioChannel.
                setting.NRF_Channel = index
                val result = session.call(RTK.api.setStationConfig(setting)).setTo(RTK.endpoint).execute().result
                // Null and false results count the same. A failed write gives the setting-failed
                // message, and a failed apply gives the config-failed message.
                if (result != null && result) {
                    val applyResult = session.call(RTK.api.apply()).setTo(RTK.endpoint).execute().result
                    if (applyResult != null && applyResult) {
                        return@singleTask true
                    }
                    throw RuntimeException(getString(R.string.rtkbasesetting_config_failed))
                }

                throw RuntimeException(getString(R.string.rtkbasesetting_setting_failed))
            }.success {
                XToast.showMessage(requireContext(), R.string.rtkbasesetting_set_successfully)
            }.error {
                XToast.showMessage(requireContext(), "${it.message}")
            }.start()
        } } }
        dialog.show(this.activity?.supportFragmentManager ?: throw NullPointerException(), "SHEET")
    }

    /**
     * Opens an edit dialog prefilled with the current name. The validator checks the input first,
     * then the apply listener writes the name into the station config over the session.
     */
    private fun showStationRenameDialog() {
        val name = RTK.data.stationName
        EditTextDialog().apply {
            text = name
            title = this@DeviceGeneralFragment.getString(R.string.rtkbasesetting_setting_station_name)
            message = this@DeviceGeneralFragment.getString(R.string.rtkbasesetting_hin_station_name)
            applyButtonText = this@DeviceGeneralFragment.getString(R.string.rtkbasesetting_modify)
            // Returning a Result with success false shows its message in the dialog; a non-empty
            // name of at most 24 bytes passes.
            textValidator = object : EditTextDialog.Validator { override fun onValidate(it: String): EditTextDialog.Validator.Result? = run setTextValidator@{
                val result = EditTextDialog.Validator.Result()
                if (it.isEmpty()) {
                    result.success = false
                    result.message = this@DeviceGeneralFragment.getString(R.string.rtkbasesetting_edittext_error_notnull)
                    return@setTextValidator result
                }

                // The limit counts encoded bytes, not characters. Eight 3-byte characters make 24
                // bytes and pass, while nine make 27 and are rejected.
                if (it.toByteArray().size > 24) {
                    result.success = false
                    result.message = this@DeviceGeneralFragment.getString(R.string.rtkbasesetting_exceed_length)
                    return@setTextValidator result
                }

                result.success = true
                result
            } }
            onApplyListener = object : EditTextDialog.OnApplyListener { override fun onApply(text: String) { val dialog = this@apply
                Task.singleTask<Unit> {

                    // The name travels in the station config's 48-byte Station_Name field.
                    val sis = sessionManager.session?.call(RTK.api.stationConfig)?.setTo(RTK.endpoint)?.execute()?.result
                    // copyOf(48) zero-pads the encoded name to exactly 48 bytes, or cuts it to 48
                    // if it is longer.
                    sis?.Station_Name = text.toByteArray().copyOf(48)

                    // Only the station config is written, with no apply call. If the session or
                    // the read result is null, the chain gives null and the check below reports a
                    // modify failure.
                    val result = sis?.let { sessionManager.session?.call(RTK.api.setStationConfig(it))?.setTo(RTK.endpoint)?.execute()?.result }
                    if (result == null || !result) {
                        throw RuntimeException(this@DeviceGeneralFragment.getString(R.string.rtkbasesetting_modify_fail))
                    }
                }.success {
                    // The dialog stays open on failure so the user can retry the same text.
                    dialog.dismiss()
                    XToast.showToast(this@DeviceGeneralFragment.requireContext(), R.string.rtkbasesetting_set_successfully)
                }.error {
                    XToast.showToast(this@DeviceGeneralFragment.requireContext(), "${it.message}")
                }.start()
            } }
        }.show(this.activity?.supportFragmentManager)

    }

    /**
     * Assigned in onCreate. Any earlier access throws UninitializedPropertyAccessException, and
     * tasks read it again each time they run.
     */
    lateinit var sessionManager: SessionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sessionManager = RTK.session
    }
}
