/*
 * Shows the details of a connected XStation device. From this screen the user can clear the
 * device's data, open its Wi‑Fi dialog and push a newer camera configuration to it. Device fields
 * come from the DeviceDataRepo singleton and the live session from XStationSessionProxy. Requests
 * go through XStationViewModel and come back as LiveData of RequestResult, watched by observers
 * tied to this fragment; each observer handles SUCCESS or FAIL, dismisses its loading dialog and,
 * in most flows, removes itself. Storage, Wi‑Fi and camera version rows are refreshed on start and
 * on each UiEvent received between onStart and onStop.
 */
package com.ralranix.geo.xstation.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.xa.kit.widget.item.ButtonSaoItem
import com.xa.kit.widget.item.TextSaoItem
import com.xa.xdk.common.Res
import com.ralranix.agri.base.fragment.BaseFragment
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.base.widget.dialog.LoadingDialog
import com.ralranix.agri.base.widget.dialog.OKDialog
import com.ralranix.agri.base.widget.dialog.YesNoDialog
import com.ralranix.agri.common.utils.TimeFormatter
import com.ralranix.agri.operation.session.protocol.xstation.model.XStationCameraConfig
import com.ralranix.agri.operation.session.protocol.xstation.model.XStationFormat
import com.ralranix.agri.operation.session.util.JsonUtils
import com.ralranix.cloud.gis.model.CameraConfigBean
import com.ralranix.cloud.gis.model.CameraConfigLastBean
import com.ralranix.cloud.util.RequestResult
import com.ralranix.cloud.util.RequestState
import com.ralranix.geo.xstation.R
import com.ralranix.geo.xstation.device.XStationSessionProxy
import com.ralranix.geo.xstation.device.model.DeviceDataRepo
import com.ralranix.geo.xstation.device.model.UiEvent
import com.ralranix.geo.xstation.device.model.XStationStatus
import com.ralranix.geo.xstation.ui.dialog.XStationWirelessDialogFragment
import com.ralranix.geo.xstation.ui.viewmodel.XStationViewModel
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class XStationDetailsFragment : BaseFragment() {

    /**
     * Set in initView. updateCameraConfiguration, onConfirmCameraConfigurationUpdate,
     * updateCameraConfigs and cleanXStationData all read it, so calling any of them before
     * initView throws UninitializedPropertyAccessException.
     */
    private lateinit var xStationViewModel: XStationViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_xstation_details, container, false)
    }


    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        super.initView(inflater, container, savedInstanceState)

        xStationViewModel = ViewModelProviders.of(this).get(XStationViewModel::class.java)

        // Fills the serial, hardware, firmware and update time rows once from the repo snapshot;
        // onUIChange does not refresh these rows.
        setXStationAbout()

        // Starts a quiet check whose only effect is the badge on the camera configuration row; the
        // click flow in updateCameraConfiguration observes the same LiveData separately.
        checkCameraConfigurationUpdate()

    }

    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        super.initListener(inflater, container, savedInstanceState)

        // The dialog's option checkbox decides the format type that cleanXStationData sends, so
        // the user chooses whether flight data is deleted too.
        view!!.findViewById<ButtonSaoItem>(R.id.btnClearCache).setClickAction {
            //弹窗确认
            YesNoDialog()
                .setIcon(R.drawable.xstation_ic_attention)
                .setMessage(R.string.xstation_text_clean_up_the_hd_images_and_caches)
                .setOptionText(R.string.xstation_text_delete_flight_data)
                .setYesText(R.string.xstation_clean_data)
                .setOnYesClick {
                    //点击确定
                    cleanXStationData(it.isOptionChecked())
                    it.dismiss()
                }
                .setNoText(R.string.xstation_common_cancel)
                .setOnNoClick {
                    it.dismiss()
                }
                .show(fragmentManager)
        }

        //Wifi 设置
        view!!.findViewById<TextSaoItem>(R.id.wifiView).setOnClickAction {
            // Opens the wireless settings dialog; the row's text itself is kept current by
            // onUIChange.
            XStationWirelessDialogFragment().show(fragmentManager)
        }

        //更新相机配置
        view!!.findViewById<TextSaoItem>(R.id.cameraConfigurationView).setOnClickAction {
            // Starts the manual check; unlike the badge check, this one always ends in a dialog or
            // a toast.
            updateCameraConfiguration()
        }

        view!!.findViewById<TextSaoItem>(R.id.wifiView).setOnHelpClickAction {
        }
        view!!.findViewById<TextSaoItem>(R.id.firmwareView).setOnHelpClickAction {
        }
        view!!.findViewById<TextSaoItem>(R.id.hardWareView).setOnHelpClickAction {
        }
    }


    /**
     * 更新相机配置
     */
    private fun updateCameraConfiguration() {

        // Shows a loading dialog, then waits on cameraLastConfigVersion. A device version older
        // than the server version leads to the confirm dialog, otherwise an OK dialog reports the
        // latest version. FAIL, or SUCCESS without data, shows a fetch error toast.
        val loadingDialog = LoadingDialog().apply {
            setMessage(R.string.xstation_text_checking_update)
        }
        loadingDialog.show(fragmentManager)

        val cameraLastConfigVersion = xStationViewModel.cameraLastConfigVersion
        cameraLastConfigVersion.observe(this, object : Observer<RequestResult<CameraConfigLastBean>> {
            override fun onChanged(result: RequestResult<CameraConfigLastBean>?) {
                when (result?.state) {
                    RequestState.SUCCESS -> {
                        // Removed first, so this SUCCESS is handled once even if the LiveData
                        // emits again later.
                        cameraLastConfigVersion.removeObservers(this@XStationDetailsFragment)
                        loadingDialog.dismiss()
                        val xstationStatusData = DeviceDataRepo.getInstance().xstationStatusData
                        val cameraParasVer = xstationStatusData.deviceInfo.cameraParasVer
                        result.data?.let {
                            // A missing server version becomes -1, so the update path needs a
                            // device version below -1. For example, device 3 against server 5
                            // opens the confirm dialog, while device 5 against server 5 or against
                            // no version shows the latest-version dialog.
                            if (cameraParasVer < (it.data?.version ?: -1)) {
                                onConfirmCameraConfigurationUpdate(xstationStatusData, it)
                            } else {
                                OKDialog()
                                    .setTitle(R.string.xstation_camera_configuration)
                                    .setMessage(R.string.xstation_text_least_version)
                                    .setOkText(R.string.xstation_text_ok)
                                    .show(fragmentManager)
                            }
                        } ?: kotlin.run {
                            loadingDialog.dismiss()
                            kit.showToast(getString(R.string.xstation_fetch_version_error))
                        }

                    }
                    RequestState.FAIL -> {
                        loadingDialog.dismiss()
                        kit.showToast(getString(R.string.xstation_fetch_version_error))
                    }
                    else -> {
                    }
                }
            }
        })


    }

    /**
     * 确认相机配置更新
     */
    private fun onConfirmCameraConfigurationUpdate(xstationStatusData: XStationStatus, cameraConfigLastVersion: CameraConfigLastBean) {
        // Asks for confirmation. On Yes it shows a loading dialog and observes cameraConfigs, then
        // hands the downloaded parameters and the already fetched latest version to
        // updateCameraConfigs.
        YesNoDialog()
            .setTitle(R.string.xstation_camera_configuration)
            .setMessage(getString(R.string.xstation_text_discover_new_version) + "${xstationStatusData.deviceInfo.cameraParasVerName}")
            .setNoText(R.string.base_button_cancel)
            .setYesText(R.string.xstation_text_update)
            .setOnYesClick {
                val loadingDialog = Dialogs.loading().show(fragmentManager)

                val cameraConfigs = xStationViewModel.cameraConfigs
                cameraConfigs.observe(
                    this,
                    object : Observer<RequestResult<CameraConfigBean>> {
                        override fun onChanged(result: RequestResult<CameraConfigBean>?) {
                            when (result?.state) {
                                RequestState.SUCCESS -> {
                                    cameraConfigs.removeObservers(this@XStationDetailsFragment)
                                    // Dismiss runs only while the loading dialog is still
                                    // attached, so a dialog already gone from the fragment manager
                                    // is left alone.
                                    if (loadingDialog.isAdded) {
                                        loadingDialog.dismiss()
                                    }
                                    updateCameraConfigs(result?.data, cameraConfigLastVersion)
                                }
                                RequestState.FAIL -> {
                                    cameraConfigs.removeObservers(this@XStationDetailsFragment)
                                    if (loadingDialog.isAdded) {
                                        loadingDialog.dismiss()
                                    }
                                    // Falls back to a fixed message when the failure carries no
                                    // throwable message.
                                    kit.showToast(result?.throwable?.message ?: "update fail")
                                }
                                else -> {
                                }
                            }
                        }
                    }
                )

            }.show(fragmentManager)
    }

    /**
     * 更新相机配置
     */
    fun updateCameraConfigs(cameraConfigBean: CameraConfigBean?, cameraConfigLastVersion: CameraConfigLastBean?) {
        // Each of the three checks shows the same toast and returns before any loading dialog
        // appears, so nothing is sent to the device when the session, the parameters or the
        // version is missing.
        val session = XStationSessionProxy.getInstance().session
        if (session == null) {
            kit.showToast("update fail")
            return
        }

        if (cameraConfigBean == null) {
            kit.showToast("update fail")
            return
        }

        if (cameraConfigLastVersion == null) {
            kit.showToast("update fail")
            return
        }

        // The config reaches the device as two string parameters, version and params, each holding
        // the JSON of the objects built below.
        val xStationCameraConfig = XStationCameraConfig()

        // version
        val mVersion = XStationCameraConfig.Version().apply {
            // Missing fields become empty strings or 0, so every Version field is set. For
            // example, a server version with no versionName is sent with an empty versionName.
            cameraConfigId = cameraConfigLastVersion?.data?.cameraConfigId ?: ""
            id = cameraConfigLastVersion?.data?.id ?: ""
            version = cameraConfigLastVersion?.data?.version ?: 0
            versionName = cameraConfigLastVersion?.data?.versionName ?: ""
        }

        // params
        val mParams = cameraConfigBean?.data?.map {

            XStationCameraConfig.Params().apply {
                cameraMode = it.cameraMode ?: ""
                handleMode = it.handleMode
                id = it.id ?: ""

                parameter.cameraParameterName = it.parameter?.cameraParameterName ?: ""
                parameter.focalLengthmm = it.parameter?.focalLengthmm ?: 0.0
                parameter.pixelSize = it.parameter?.pixelSize ?: 0.0

                parameter.principalPointXmm = it.parameter?.principalPointXmm ?: 0.0
                parameter.principalPointYmm = it.parameter?.principalPointYmm ?: 0.0

                parameter.radialK1 = it.parameter?.radialK1 ?: 0.0
                parameter.radialK2 = it.parameter?.radialK2 ?: 0.0
                parameter.radialK3 = it.parameter?.radialK3 ?: 0.0

                parameter.tangentialT1 = it.parameter?.tangentialT1 ?: 0.0
                parameter.tangentialT2 = it.parameter?.tangentialT2 ?: 0.0


            }
        }


        // Both values are JSON strings produced by JsonUtils.gson and added as separate named
        // parameters.
        xStationCameraConfig.addParam("version", JsonUtils.gson.toJson(mVersion))
        xStationCameraConfig.addParam("params", JsonUtils.gson.toJson(mParams))

        val loadingDialog = Dialogs.loading().show(fragmentManager)

        // The request is bound to the session checked above, and its observer is removed on the
        // first SUCCESS or FAIL.
        val updateXStationCamera = xStationViewModel.updateXStationCamera(session, xStationCameraConfig)
        updateXStationCamera.observe(
            this,
            object : Observer<RequestResult<XStationCameraConfig>> {
                override fun onChanged(result: RequestResult<XStationCameraConfig>?) {
                    when (result?.state) {
                        RequestState.SUCCESS -> {
                            updateXStationCamera.removeObservers(this@XStationDetailsFragment)
                            if (loadingDialog.isAdded) {
                                loadingDialog.dismiss()
                            }
                            kit.showToast(getString(R.string.xstation_details_camera_configuration_update_success))
                            // The version name shown after success is read back from the repo, so
                            // it is whatever the repo holds at that moment, not the versionName
                            // just built.
                            val xstationStatusData = DeviceDataRepo.getInstance().xstationStatusData
                            //更新相机配置更新条目
                            view!!.findViewById<LinearLayout>(R.id.xstation_vg_camera_config_no_update).visibility = View.VISIBLE
                            //更新相机配置更新后的版本名称
                            view!!.findViewById<TextView>(R.id.xstation_tv_camera_config_last_version).text = xstationStatusData.deviceInfo.cameraParasVerName

                        }
                        RequestState.FAIL -> {
                            updateXStationCamera.removeObservers(this@XStationDetailsFragment)
                            if (loadingDialog.isAdded) {
                                loadingDialog.dismiss()
                            }
                            // The string template inserts the throwable's message as is, so the
                            // toast reads null when no message is present.
                            kit.showToast("update fail:${result?.throwable?.message}")
                        }
                        else -> {
                        }
                    }
                }
            }
        )
    }


    /**
     * Does nothing when there is no session. Otherwise it asks the device to format with type 3
     * when flight data should be deleted and 2 when not, and keeps a loading dialog up while
     * waiting.
     */
    fun cleanXStationData(isDeleteFlightData: Boolean) {
        val session = XStationSessionProxy.getInstance().session
        if (session != null) {

            val formatterType =
                if (isDeleteFlightData) {
                    3
                } else {
                    2
                }

            val data = xStationViewModel.formatXstationData(session, formatterType)
            val loadingDialog = LoadingDialog().apply {
                setMessage(getString(R.string.xstation_text_deleting_data))
            }
            loadingDialog.show(fragmentManager)
            data.observe(
                this,
                object : Observer<RequestResult<XStationFormat>> {
                    override fun onChanged(result: RequestResult<XStationFormat>?) {
                        when (result?.state) {
                            RequestState.SUCCESS -> {
                                // Each branch returns early once the fragment is detached, so
                                // dismiss and getString are not called without a host.
                                if (!isAdded) {
                                    return
                                }
                                loadingDialog.dismiss()
                                kit.showToast(getString(R.string.xstation_cleaned_device_data))
                            }
                            RequestState.FAIL -> {
                                if (!isAdded) {
                                    return
                                }
                                loadingDialog.dismiss()
                                kit.showToast(getString(R.string.xstation_cleaned_failed))
                            }
                            RequestState.LOADING -> {
                                if (!isAdded) {
                                    return
                                }
                                loadingDialog.dismiss()
                            }
                            else -> {

                            }
                        }
                    }
                }
            )
        }
    }

    /**
     * Reads the repo once and writes the serial number, hardware and firmware versions and the
     * formatted update time into their rows; it needs the view to exist because of view!!.
     */
    private fun setXStationAbout() {
        DeviceDataRepo.getInstance().xstationStatusData.let { xstationStatus ->
            view!!.findViewById<TextSaoItem>(R.id.SNView).text = xstationStatus.deviceInfo.sn
            view!!.findViewById<TextSaoItem>(R.id.hardWareView).text = xstationStatus.deviceInfo.hardwareVer
            view!!.findViewById<TextSaoItem>(R.id.firmwareView).text = xstationStatus.deviceInfo.firmwareVer

            // updateTime is divided by 1000 with integer division before formatting, so 1,234,567
            // becomes 1,234.
            val updateTime = TimeFormatter.formatTime(xstationStatus.deviceInfo.updateTime / 1000, TimeFormatter.TIME_STYLE.STYLE2)
            view!!.findViewById<TextSaoItem>(R.id.updateTimeView).text = updateTime
        }
    }

    /**
     * Called from onStart and on every UiEvent, so the storage bar follows the latest status held
     * in the repo.
     */
    private fun setXStationStorage() {
        val deviceStatus = DeviceDataRepo.getInstance().xstationStatusData.deviceStatus

        // Both sizes are converted with toInt before any math, so any fractional part is dropped
        // before the percentage is computed.
        val usedSpace: Int = deviceStatus.usedSpace.toInt()
        val totalSpace: Int = deviceStatus.totalSpace.toInt()
        // Integer math truncates: 30 used of 120 gives 25, and 1 of 3 gives 33. A total of 0 or
        // less shows 0 instead of dividing by zero.
        val percent: Int = if (totalSpace > 0) usedSpace * 100 / totalSpace else 0
        val progressBar = view!!.findViewById<ProgressBar>(R.id.storageProgressBar)
        progressBar.progress = percent

        view!!.findViewById<TextView>(R.id.tvStorageUse).text = Res.getString(R.string.dt_storage_used) + "$percent%"
        // Shows the converted integers, for example 30GB / 120GB.
        view!!.findViewById<TextView>(R.id.tvStorageUsage).text =
            "$usedSpace" + "GB / " + "$totalSpace" + "GB"
    }


    /**
     * 检测相机配置是否有更新
     */
    private fun checkCameraConfigurationUpdate() {
        // This local shadows the field. Because it is looked up on the same fragment,
        // ViewModelProviders returns the same XStationViewModel instance.
        val xStationViewModel = ViewModelProviders.of(this).get(XStationViewModel::class.java)
        val cameraLastConfigVersion = xStationViewModel.cameraLastConfigVersion
        // Only SUCCESS and FAIL are handled, and both remove the observer, so the badge is set
        // once per check.
        cameraLastConfigVersion.observe(
            this,
            object : Observer<RequestResult<CameraConfigLastBean>> {
                override fun onChanged(result: RequestResult<CameraConfigLastBean>?) {
                    when (result?.state) {
                        RequestState.FAIL -> {
                            view!!.findViewById<TextSaoItem>(R.id.cameraConfigurationView).badgeVisible = false
                            cameraLastConfigVersion.removeObservers(this@XStationDetailsFragment)
                        }
                        RequestState.SUCCESS -> {
                            cameraLastConfigVersion.removeObservers(this@XStationDetailsFragment)
                            val cameraParasVer = DeviceDataRepo.getInstance().xstationStatusData.deviceInfo.cameraParasVer
                            result.data?.let {
                                // Uses the same rule as updateCameraConfiguration: the badge shows
                                // only when the device version is below the server's, and a
                                // missing server version counts as -1, which hides it.
                                val state = cameraParasVer < (it.data?.version ?: -1)
                                view!!.findViewById<TextSaoItem>(R.id.cameraConfigurationView).badgeVisible = state
                            } ?: kotlin.run {
                                view!!.findViewById<TextSaoItem>(R.id.cameraConfigurationView).badgeVisible = false
                            }
                        }
                        else ->{
                        }
                    }
                }
            }
        )
    }

    /**
     * Registering here and unregistering in onStop limits onUIChange to the started state. Storage
     * is refreshed at once so the bar is current before any event arrives.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
        setXStationStorage()
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }


    /**
     * ThreadMode.MAIN delivers on the main thread, which the view updates below require.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUIChange(uiEvent: UiEvent) {
        setXStationStorage()
        val xstationStatusData = DeviceDataRepo.getInstance().xstationStatusData

        val ssid = xstationStatusData.wirelessStatus.ssid
        val status = xstationStatusData.wirelessStatus.status
        // 如果无线模块检测到WIFI,显示 Wifi 名称
        if (status == "已连接") {
            if (!ssid.isNullOrEmpty()) {
                view!!.findViewById<TextSaoItem>(R.id.wifiView).text = ssid
            } else {
                view!!.findViewById<TextSaoItem>(R.id.wifiView).text = ""
            }
        } else {
            view!!.findViewById<TextSaoItem>(R.id.wifiView).text = ""
        }

        // Shows the device's current camera version name on every event, so a completed update
        // also shows up here once the repo changes.
        view!!.findViewById<TextSaoItem>(R.id.cameraConfigurationView).text = xstationStatusData.deviceInfo.cameraParasVerName
    }

}
