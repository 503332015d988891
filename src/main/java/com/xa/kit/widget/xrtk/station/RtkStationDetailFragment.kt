/*
 * Shows the details of one RTK base station and lets the user change its name, station id, share
 * code and base source. While the fragment is resumed, it listens on EventBus for UI tick events
 * and redraws every item from the shared RTKDataRepo status snapshot. Edits run as Task.singleTask
 * background jobs. Writes to the device read the config, change one field, send the config back
 * and then apply it, all over the repo's session and endpoint. Station id and share code go
 * through the cloud RTK service first, and results come back through safeUI as toasts or view
 * updates.
 */
package com.xa.kit.widget.xrtk.station

import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentManager
import com.xa.kit.widget.item.ButtonSaoItem
import com.xa.kit.widget.item.TextSaoItem
import com.xa.kit.widget.xrtk.BaseXRTKFragment
import com.xa.kit.widget.xrtk.RTKConst
import com.xa.kit.widget.xrtk.RTKStatus
import com.xa.kit.widget.xrtk.util.BaseSourceController
import com.xa.kit.widget.xrtk.util.RTKDataRepo
import com.xa.kit.widget.xrtk.util.ResUtil
import com.xa.kit.widget.xrtk.util.UTC
import com.xa.kit.widget.xrtk.util.UiLooper
import com.xa.xdk.R
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.base.widget.dialog.EditTextDialog
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.utils.GpsTimeUtil
import com.ralranix.agri.operation.session.util.HexString
import com.ralranix.agri.common.utils.NetworkUtil
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.cloud.Cloud
import com.ralranix.cloud.rtk.model.RTKRentStationId
import com.dorravia.support.geo.LatLng
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.math.abs

/**
 * Keeps no station state of its own apart from the cached bottom sheet and the time formatter;
 * every redraw and every command reads RTKDataRepo.instance afresh.
 */
class RtkStationDetailFragment : BaseXRTKFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_xstation_detail
    }

    /**
     * Wires four items: a tap on the name opens the rename dialog, a tap on the id asks the cloud
     * for a station id, the share-code button opens the share-code dialog, and a tap on the base
     * source opens the datum bottom sheet.
     */
    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        super.initListener(inflater, container, savedInstanceState)
        requireView().findViewById<TextSaoItem>(R.id.item_station_name).actionClickable = true
        requireView().findViewById<TextSaoItem>(R.id.item_station_name).setOnClickAction {
            showStationRenameDialog()
        }
        requireView().findViewById<TextSaoItem>(R.id.item_station_id).actionClickable = true
        requireView().findViewById<TextSaoItem>(R.id.item_station_id).setOnClickAction {
            rentStationIdTask()
        }
        requireView().findViewById<ButtonSaoItem>(R.id.item_sharecode).setClickAction {
            setShareCode()
        }
        requireView().findViewById<TextSaoItem>(R.id.item_base_source).actionClickable = true
        requireView().findViewById<TextSaoItem>(R.id.item_base_source).setOnClickAction {
            gotoSettingBaseSourceDialog()
        }
    }

    override fun onResume() {
        super.onResume()
        // Registration here and unregistration in onPause mean events arrive only while the
        // fragment is visible; the updateViews call right after it draws the current snapshot
        // without waiting for the next event.
        EventBus.getDefault().register(this)
        updateViews(RTKDataRepo.instance.rtkStatusData)
    }

    override fun onPause() {
        super.onPause()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread because it touches views; the event carries nothing that is used,
     * and the repo snapshot is read instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUIUpdated(event: UiLooper.UiEvent) {
        updateViews(RTKDataRepo.instance.rtkStatusData)
    }

    private fun updateViews(data: RTKStatus) {
        updateStationViews(data)
    }

    private fun updateStationViews(data: RTKStatus) {
        // Any positive deviceConnectStatus counts as connected; this flag only enables the
        // share-code button.
        val isConnect = data.deviceConnectStatus > 0
        // dev_id is rendered as hex with an empty separator and upper-cased.
        requireView().findViewById<TextSaoItem>(R.id.item_station_id).text = HexString.valueOf(data.deviceInfo.dev_id, "").toUpperCase()
        requireView().findViewById<TextSaoItem>(R.id.item_station_id).actionClickable = false
        // Decodes the raw name bytes as UTF-8; any trailing zero bytes in the array are kept in
        // the string.
        requireView().findViewById<TextSaoItem>(R.id.item_station_name).text = String(data.stationConfig.station_Name)
        requireView().findViewById<TextSaoItem>(R.id.item_station_name).actionClickable = true
        // The base-source text is cleared when MCU_State is 8 or 11, and otherwise built from the
        // collect and source types.
        if (data.deviceStatus.MCU_State != 8 && data.deviceStatus.MCU_State != 11) {
            requireView().findViewById<TextSaoItem>(R.id.item_base_source).text = ResUtil.collectTypeToString(data.deviceStatus.coolectType, data.deviceStatus.sourceType)
        } else {
            requireView().findViewById<TextSaoItem>(R.id.item_base_source).text = ""
        }
        requireView().findViewById<TextSaoItem>(R.id.item_base_source).actionClickable = true
        requireView().findViewById<ButtonSaoItem>(R.id.item_sharecode).isEnabled = isConnect
        requireView().findViewById<ButtonSaoItem>(R.id.item_sharecode).actionClickable = true
        // GPS week plus ITOW becomes a timestamp, formatted as yyyy-MM-dd HH:mm:ss in the
        // formatter's default time zone.
        val gpsTime = GpsTimeUtil.getTimestamp(data.deviceStatus.week, data.deviceStatus.ITOW)
        requireView().findViewById<TextSaoItem>(R.id.gps_time_item).text = gpsTimeFormatter.format(gpsTime)
        // The RTCM indicators show OEM6_RTCM_State only while connected with fix mode
        // FIX_MODE_FIX; in any other case updateRTCM(0) clears all five.
        if (data.deviceConnectStatus > 0 && data.deviceStatus.fix_mode == RTKStatus.DeviceStatus.FIX_MODE_FIX) {
            updateRTCM(data.deviceStatus.OEM6_RTCM_State)
        } else {
            updateRTCM(0)
        }
    }

    private fun showStationRenameDialog() {
        val nameDecode = RTKDataRepo.instance.rtkStatusData.stationConfig.station_Name
        val dialog = EditTextDialog()
        // The dialog opens pre-filled with the name currently held in the snapshot.
        dialog.text = String(nameDecode)
        dialog.title = "基站名称"
        dialog.message = "请输入基站名称(还可以输入12个中文字符, 24个英文字母)"
        dialog.applyButtonText = "修改"
        dialog.textValidator = object : EditTextDialog.Validator {
            override fun onValidate(text: String): EditTextDialog.Validator.Result {
                val result = EditTextDialog.Validator.Result()
                if (text.isEmpty()) {
                    result.success = false
                    result.message = "不能为空"
                } else {
                    // The limit counts ASCII characters as 1 and any other character as 2, matching
                    // the prompt's 12 Chinese characters or 24 English letters; such a name takes at
                    // most 36 UTF-8 bytes, within the 48-byte field.
                    val nameLength = text.sumBy { if (it.toInt() > 0x7F) 2 else 1 }
                    // Example: "基站A1" counts 2+2+1+1 = 6 and passes, while thirteen Chinese
                    // characters count 26 and fail.
                    if (nameLength > 24) {
                        result.success = false
                        result.message = "超过最大长度"
                    } else {
                        result.success = true
                    }
                }
                return result
            }
        }
        dialog.onApplyListener = object : EditTextDialog.OnApplyListener {
            override fun onApply(text: String) {
                // The config is read fresh from the device right before the write, so all of its
                // other fields are sent back as the device holds them and only the name changes.
                Task.singleTask {
                    // The station name is stored in a fixed 48-byte field
                    val pw = ByteArray(48)
                    // Bytes past the encoded text stay zero, so a shorter name is zero-padded to
                    // the full field.
                    val buffer = text.toByteArray()
                    if (buffer.size > 48) {
                        throw RuntimeException("out of text cloumns")
                    }
                    for (i in buffer.indices) {
                        pw[i] = buffer[i]
                    }
                    // Without a session the job stops before any command. A null result hits !!,
                    // and that exception, like the explicit ones, reaches the error branch as a
                    // toast.
                    val session = RTKDataRepo.instance.session ?: throw RuntimeException("无法通信")
                    val api = RTKDataRepo.instance.api
                    val endPoint = RTKDataRepo.instance.endpoint
                    val cmd1 = api.stationConfig
                    val config = session.call(cmd1).setTo(endPoint).execute().result!!
                    config.Station_Name = pw
                    val cmd2 = api.setStationConfig(config)
                    val result = session.call(cmd2).setTo(endPoint).execute().result!!
                    if (!result) {
                        throw RuntimeException("set config fail")
                    }
                    // Apply is sent only after the set succeeded; a failure at any step ends the
                    // sequence with no further commands.
                    val cmd3 = api.apply()
                    val applyResult = session.call(cmd3).setTo(endPoint).execute().result!!
                    if (!applyResult) {
                        throw RuntimeException("apply fail")
                    }
                    // Returning the text lets the success branch show the new name at once, before
                    // the next status refresh redraws it from the device.
                    text
                }.success {
                    safeUI {
                        requireView().findViewById<TextSaoItem>(R.id.item_station_name).text = it
                    }
                }.error {
                    safeUI {
                        kit.showToast("修改失败, ${it.message}")
                    }
                }.start()
            }
        }
        dialog.show(childFragmentManager)
    }

    private fun rentStationIdTask() {
        // Preconditions checked before the request: a network is available, the remote station
        // info reports more than 6 satellites, and the position is not exactly 0,0.
        Task.singleTask {
            if (!NetworkUtil.isNetworkAvailable(context)) {
                throw RuntimeException(getString(R.string.xdk_nonetwork))
            }

            val data = RTKDataRepo.instance.rtkStatusData
            if (data.remoteStationInfo.satelliteNumber <= 6 || (data.deviceStatus.latitude == 0.0 && data.deviceStatus.longitude == 0.0)) {
                throw RuntimeException(getString(R.string.xdk_noposition))
            }

            // Sends the hex dev_id (not upper-cased here), -1, the device position, its workMode
            // and the UTC timestamp from week and ITOW divided by 1000.
            val response = Cloud.getRTK().rentStationId(
                "RTK_API_KEY_PLACEHOLDER",
                HexString.valueOf(data.deviceInfo.dev_id, ""),
                -1,
                data.deviceStatus.latitude,
                data.deviceStatus.longitude,
                data.deviceStatus.workMode,
                UTC.getUTCTimestamp(data.deviceStatus.week.toLong(), data.deviceStatus.ITOW) / 1000
            ).execute()
            // Failure is checked at two levels: the HTTP response must be successful, and the
            // body's own status field must be 200.
            if (!response.isSuccessful) {
                throw RuntimeException(getString(R.string.xdk_httperror) + response.code())
            }
            val info = response.body() ?: throw RuntimeException(getString(R.string.xdk_cloud_nobody))
            if (info.status != 200) {
                throw RuntimeException(getString(R.string.xdk_cloud_apierror) + info.status)
            }
            info.data.station_id
        }.success {
            // Starts a second background job that writes the id to the device, using the session
            // and endpoint the repo holds at this moment.
            val instance = RTKDataRepo.instance
            setStationIdTask(instance.session, instance.endpoint, it)
        }.error {
            safeUI {
                kit.showToast("Request Station ID Error, ${it.message}")
            }
        }.start()
    }

    /**
     * Same read, change, set, apply sequence as the rename, here changing Station_id. Because the
     * session check happens inside the task, a null session still ends in the error toast.
     */
    private fun setStationIdTask(session: ISession?, endPoint: IEndPoint?, stationId: Int) {
        Task.singleTask {
            if (session == null) {
                throw RuntimeException("无法通信")
            }
            val api = RTKDataRepo.instance.api
            // A null config or a null set result raises its own message here, while a null apply
            // result falls to !!.
            val config = session.call(api.stationConfig).setTo(endPoint).execute().result ?: throw RuntimeException("stationConfig is null")
            config.Station_id = stationId
            val result = session.call(api.setStationConfig(config)).setTo(endPoint).execute().result ?: throw RuntimeException("stationConfig setup null")
            if (!result) {
                throw RuntimeException("stationConfig setup fail")
            }
            val applyResult = session.call(api.apply()).setTo(endPoint).execute().result!!
            if (!applyResult) {
                throw RuntimeException("应用配置失败")
            }
        }.success {
            safeUI {
                kit.showToast(getString(R.string.xdk_setstationId_ok))
            }
        }.error {
            safeUI {
                kit.showToast(getString(R.string.xdk_setstationId_error) + it.message)
            }
        }.start()
    }

    private fun setShareCode() {
        // The last accepted code is kept in shared preferences under this key and pre-fills the
        // dialog next time.
        val key = "RTK_BASE_SETTING_SHARE_CODE"
        val defaultShareCode = kit.sharedPreHelper.getString(key, "")
        EditTextDialog().apply {
            text = defaultShareCode
            title = "设置分享码"
            inputType = InputType.TYPE_CLASS_NUMBER
            message = "请输入6个数字的分享码"
            applyButtonText = "确定"
            textValidator = object : EditTextDialog.Validator {
                override fun onValidate(text: String): EditTextDialog.Validator.Result {
                    val result = EditTextDialog.Validator.Result()
                    if (text.isEmpty()) {
                        result.success = false
                        result.message = "不能为空"
                    } else {
                        // Length is counted in UTF-8 bytes: "123456" is 6 bytes and passes,
                        // "12345" fails.
                        val passwordBuffer = text.toByteArray()
                        if (passwordBuffer.size != 6) {
                            result.success = false
                            result.message = "6个数字的分享码"
                        } else {
                            result.success = true
                        }
                    }
                    return result
                }
            }
            onApplyListener = object : EditTextDialog.OnApplyListener {
                override fun onApply(text: String) {
                    Task.singleTask {
                        val data = RTKDataRepo.instance.rtkStatusData
                        // The response is checked, so only a code the cloud accepted is reported
                        // as success and saved locally.
                        val response = Cloud.getRTK().shareCode(
                            "RTK_API_KEY_PLACEHOLDER",
                            HexString.valueOf(data.deviceInfo.dev_id, "").toUpperCase(),
                            AccountManager.getInstance().user.id.toString(),
                            text,
                            24
                        ).execute()
                        if (!response.isSuccessful) {
                            throw RuntimeException(getString(R.string.xdk_httperror) + response.code())
                        }
                        val info = response.body() ?: throw RuntimeException(getString(R.string.xdk_cloud_nobody))
                        if (info.status != 200) {
                            throw RuntimeException(getString(R.string.xdk_cloud_apierror) + info.status)
                        }
                        text
                    }.success {
                        safeUI {
                            kit.showToast("操作成功")
                            // Saving only on success means a rejected code leaves the previously
                            // stored default untouched.
                            kit.sharedPreHelper.setString(key, it)
                        }
                    }.error {
                        safeUI {
                            kit.showToast("操作失败, ${it.message}")
                        }
                    }.start()
                }
            }
        }.show(childFragmentManager)
    }

    /**
     * Each image is selected when all bits of its RTKConst mask are set in state. For example, a
     * state holding only the RTCM_GPS bits selects the 1074 image alone, and 0 deselects all five.
     */
    private fun updateRTCM(state: Int) {
        requireView().findViewById<ImageView>(R.id.item_rtcm_1074).isSelected = state and RTKConst.RTCM_GPS == RTKConst.RTCM_GPS
        requireView().findViewById<ImageView>(R.id.item_rtcm_1084).isSelected = state and RTKConst.RTCM_GLONASS == RTKConst.RTCM_GLONASS
        requireView().findViewById<ImageView>(R.id.item_rtcm_1124).isSelected = state and (RTKConst.RTCM_BEIDOU) == (RTKConst.RTCM_BEIDOU)
        requireView().findViewById<ImageView>(R.id.item_rtcm_1006).isSelected = state and RTKConst.RTCM_STATION == RTKConst.RTCM_STATION
        requireView().findViewById<ImageView>(R.id.item_rtcm_1033).isSelected = state and RTKConst.RTCM_RECEIVER == RTKConst.RTCM_RECEIVER
    }

    /**
     * Created once and then reused, so later taps show the same instance on the activity's
     * fragment manager with tag "datum".
     */
    private var datumBotttomSheet: XStationSettingDatumBottomSheet? = null

    private fun gotoSettingBaseSourceDialog() {
        // Returns without showing anything when the fragment is not attached to an activity.
        val fm = activity?.supportFragmentManager ?: return
        var dialog = datumBotttomSheet
        if (dialog != null) {
            dialog.show(fm, "datum")
            return
        }
        // Routes by the chosen item's type, and unmatched types do nothing. The listener keeps the
        // manager captured when the sheet is first built.
        dialog = XStationSettingDatumBottomSheet().setOnClickAction {
            when (it.type) {
                996 -> {
                    gotoSettingBaseSourceHigh(fm)
                }
                7 -> {
                    gotoSettingBaseSourceCROS(fm)
                }
                251 -> {
                    gotoSettingBaseSourceLow(fm)
                }
                404 -> {
                    gotoSettingBaseSourceManual(fm)
                }
                else -> {
                }
            }
        }
        datumBotttomSheet = dialog
        dialog.show(fm, "datum")
    }

    private fun gotoSettingBaseSourceHigh(manager: FragmentManager) {
        val rtkData = RTKDataRepo.instance.rtkStatusData
        // Requires fix_mode of at least 1, more than 6 device satellites, and not both coordinates
        // within 1E-7 of zero; otherwise a failure dialog is shown.
        if (rtkData.deviceStatus.fix_mode < 1
            || rtkData.deviceStatus.satelliteNumber <= 6
            || (abs(rtkData.deviceStatus.latitude) < 1E-7 && abs(rtkData.deviceStatus.longitude) < 1E-7)
        ) {
            Dialogs.failureOK()
                .setMessage("设备未定位，请在设备定位后再试")
                .show(manager)
            return
        }
        // The dialog gets the device's current source station id and position as its starting
        // values.
        val dialog = BaseSourceHighDialog()
        dialog.localStationId = rtkData.deviceStatus.src_Station_id
        dialog.localPosition = LatLng(rtkData.deviceStatus.latitude, rtkData.deviceStatus.longitude)
        dialog.show(manager)
    }

    private fun gotoSettingBaseSourceCROS(manager: FragmentManager) {
        val dialog = BaseSourceCorsDialog()
        dialog.show(manager)
    }

    /**
     * onBefore speaks a notice before the low-precision setup starts, and the outcome is reported
     * by speech through safeUI.
     */
    private fun gotoSettingBaseSourceLow(manager: FragmentManager) {
        BaseSourceController.instance
            .setBaseSourceLow()
            .onBefore {
                kit.speak("低精度基准，正在定位，所需时间较长，请耐心等待")
            }.onSuccess {
                safeUI {
                    kit.speak("设置成功")
                }
            }.onError {
                Log.e("baseSourceSetting", it.message)
                safeUI {
                    kit.speak("设置失败")
                }
            }.apply()
        // Of the four paths, only this one dismisses the sheet itself, right after apply() is
        // called.
        datumBotttomSheet?.dismiss()
    }

    private fun gotoSettingBaseSourceManual(manager: FragmentManager) {
        val dialog = BaseSourceManualDialog()
        // On success this pops the back stack of the fragment's own fragmentManager, which is not
        // the manager the dialog is shown on.
        dialog.setOnSuccess { fragmentManager?.popBackStack() }
        dialog.show(manager)
    }

    /**
     * Locale.US keeps the digits ASCII on any device locale. The one instance is shared by all
     * redraws, which run on the main thread.
     */
    private val gpsTimeFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
}
