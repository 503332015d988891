/*
 * Shows the drone camera's state in a detail tab and sends camera commands from its controls.
 * onUpdate is called with a timestamp and rewrites the status, model, storage, pixel mode,
 * temperature, camera type and work-mode views from uav.cameraData. initListener wires each
 * control to a SimpleTask whose run builds a command through CommandManager.cameraCommand and
 * sends it over the local session to uav.localEndpoint. Each task's onSuccess or onError then
 * shows a toast and closes the loading dialog. Becoming visible or invisible switches the check
 * flag of the shared update looper on or off.
 */
package com.ralranix.geomatics.survey.component.more.camera

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.ClearCameraData
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.DistortionData
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.PhotoTransmissionData
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.SetPixelData
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.TakePhotoData
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.WorkModeData
import com.ralranix.geomatics.repository.model.camera.XCamera
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.UavDataUpdateLooperManager
import com.ralranix.geomatics.survey.component.more.DetailFragmentBase
import com.ralranix.geomatics.survey.session.SessionManager
import com.ralranix.geomatics.survey.utils.CameraUtils
import com.ralranix.geomatics.survey.utils.ModuleModel
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.survey.view.IconView
import com.ralranix.geomatics.utils.ToastUtils
import com.ralranix.geomatics.utils.executor.SimpleTask
import timber.log.Timber

class DetailFragmentCamera : DetailFragmentBase() {

    /**
     * Holds the work-mode polling task created in startUpdateCameraWorkMode; the loop inside its
     * run only ends once isRunning() turns false.
     */
    private var updateMultiCameraWorkModeTask: SimpleTask<Boolean>? = null

    override fun getLayoutId(): Int {
        return R.layout.uav_detail_camera
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Enables the shared looper's check flag only while this tab is visible;
        // onSupportInvisible clears it again, so the two overrides must stay paired.
        UavDataUpdateLooperManager.INSTANCE.setCheckFlag(true)
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        UavDataUpdateLooperManager.INSTANCE.setCheckFlag(false)
    }

    override fun initView(savedInstanceState: Bundle?) {
        val cameraData = uav.cameraData
        val distortion = cameraData.distortion
        // The switch shows checked when distortion is 0, the same mapping the click handler uses
        // in reverse when it sends state 0 for a checked switch.
        requireView().findViewById<SwitchCompat>(R.id.switch_undistortion).isChecked = distortion == 0
        // The distortion row is hidden in MODE_1 pixel mode; onUpdate repeats this check on every
        // tick, so a later change of pixel mode also shows or hides the row.
        if(cameraData.pixelMode==XCamera.PIXEL_MODE.MODE_1.mode){
            requireView().findViewById<FrameLayout>(R.id.fl_distortion).visibility = View.GONE
        }else{
            requireView().findViewById<FrameLayout>(R.id.fl_distortion).visibility = View.VISIBLE
        }
        // In debug configuration the delete-test row and the file-management button are made
        // visible; nothing here hides them again.
        if (Res.getBoolean(R.bool.config_debug)){
            requireView().findViewById<FrameLayout>(R.id.fl_delete_test).visibility = View.VISIBLE
            requireView().findViewById<IconView>(R.id.ibtn_file_management).visibility= View.VISIBLE
        }
        // The light sensor row is shown only for a multi camera, and onUpdate writes its text only
        // in that same case.
        if (uav.cameraData.isMultiCamera){
            requireView().findViewById<FrameLayout>(R.id.fl_light_sensor).visibility = View.VISIBLE

        }else{
            requireView().findViewById<FrameLayout>(R.id.fl_light_sensor).visibility = View.GONE

        }
    }

    override fun initListener() {
        // Runs MultiCameraHelper.init on a background task; the task always returns true and has
        // no success or error handling.
        requireView().findViewById<IconView>(R.id.ibtn_file_management).setOnClickListener {
            var task= object: SimpleTask<Boolean>(){
                override fun run(): Boolean {
                    val multiCameraHelper = MultiCameraHelper()
                    multiCameraHelper.init()
                    return true
                }


            }
            task.start()
        }
        requireView().findViewById<SwitchCompat>(R.id.switch_undistortion).setOnClickListener {
            // The click has already toggled the switch, so checked holds the state the user now
            // wants, not the previous one.
            val checked = requireView().findViewById<SwitchCompat>(R.id.switch_undistortion).isChecked
            val dialog = QMUITipDialog.Builder(context)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord(getString(R.string.uav_module_camera_switch_undistortion)).create()
            dialog.show()
            object : SimpleTask<Boolean>() {
                override fun run(): Boolean {
                    val data = DistortionData()
                    data.state = if (checked) 0 else 1
                    val localSession = SessionManager.getLocalSession()!!
                    val localEndpoint = uav.localEndpoint

                    val command = CommandManager.cameraCommand.distortionCommand(data)
                    // One attempt with a 1000 ms timeout; a null result is turned into an
                    // exception so that onError runs and the switch is reset.
                    val result = localSession.call(command).timeout(1000).setTo(localEndpoint).retry(0)
                            .execute().result
                            ?: throw NullPointerException("takePhoto result == null")
                    return true
                }

                override fun onSuccess(result: Boolean) {
                    ToastUtils.showSuccessToast(getString(R.string.common_cmd_ok))
                    dialog.dismiss()
                }

                override fun onError(error: Throwable) {
                    ToastUtils.showErrorToast(getString(R.string.common_cmd_failed))
                    // Puts the switch back to its position before the click, because the camera
                    // did not confirm the change.
                    requireView().findViewById<SwitchCompat>(R.id.switch_undistortion).isChecked = !checked
                    dialog.dismiss()
                }
            }.start()
        }
        requireView().findViewById<IconView>(R.id.btn_take_photo).setOnClickListener {
            // Photo, clear-storage and pixel controls all refuse to act while the camera is in
            // route mode, showing a toast instead.
            if(uav.cameraData.cameraInRouteMode()){
                ToastUtils.showToast(getString(R.string.uav_module_camera_in_route_mode))
                return@setOnClickListener
            }
            val curr = System.currentTimeMillis()
            // Throttle of 3000 ms between accepted clicks; for example, clicks at 10000 and 12500
            // ms give 2500 < 3000, so the second is rejected and takePhotoTime stays at 10000.
            if (curr - takePhotoTime < 3000) {
                ToastUtils.showToast(getString(R.string.uav_module_camera_time_limit_msg))
                return@setOnClickListener
            }
            // The stamp is set before the command is sent, so a send that fails still starts the 3
            // second lockout.
            takePhotoTime = curr
            val dialog = QMUITipDialog.Builder(context)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord(getString(R.string.uav_module_camera_taking_pic)).create()
            dialog.show()

            object : SimpleTask<Boolean>() {
                override fun run(): Boolean {
                    val data = TakePhotoData()
                    val localSession = SessionManager.getLocalSession()!!
                    val localEndpoint = uav.localEndpoint

                    val command = CommandManager.cameraCommand.takePhoto(data)
                    // Taking a photo gets a longer 3000 ms timeout than the distortion command,
                    // still with no retries.
                    val result = localSession.call(command).timeout(3000).setTo(localEndpoint).retry(0)
                            .execute().result
                            ?: throw NullPointerException("takePhoto result == null")
                    return true
                }

                override fun onSuccess(result: Boolean) {
                    ToastUtils.showSuccessToast(getString(R.string.uav_module_camera_take_pic_successfully))
                    dialog.dismiss()
                }

                override fun onError(error: Throwable) {
                    // On failure only the dialog is closed; no error toast is shown for a photo.
                    dialog.dismiss()
                }
            }.start()
        }


        requireView().findViewById<IconView>(R.id.btn_file_manager).setOnClickListener {
            if(uav.cameraData.cameraInRouteMode()){
                ToastUtils.showToast(getString(R.string.uav_module_camera_in_route_mode))
                return@setOnClickListener
            }
            // A yes/no warning must be confirmed before the clear request is sent.
            Dialogs.warningYesNo(R.string.uav_module_camera_clear_cache_msg)
                    .setOnYesClick { _ ->
                        val dialog = QMUITipDialog.Builder(context)
                                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                                .setTipWord(getString(R.string.uav_module_camera_clearing)).create()
                        dialog.show()

                        object : SimpleTask<Boolean>() {
                            override fun run(): Boolean {
                                val localSession = SessionManager.getLocalSession()!!
                                val data = ClearCameraData()

                                data.need_format = 1
                                val localEndpoint = uav.localEndpoint

                                val command = CommandManager.cameraCommand.clearCameraStorage(data)
                                // Unlike the other handlers, a null result does not throw here;
                                // only an exception from execute reaches onError.
                                val result = localSession.call(command).timeout(3000).setTo(localEndpoint)
                                        .retry(0)
                                        .execute().result
                                // Keeps the loading dialog up for 20 seconds after the request
                                // before the success toast is shown.
                                Thread.sleep(20000)
                                return true
                            }

                            override fun onSuccess(result: Boolean) {
                                ToastUtils.showToast(getString(R.string.uav_module_camera_clear_successfully))
                                dialog.dismiss()
                            }

                            override fun onError(error: Throwable) {
                                dialog.dismiss()
                            }
                        }.start()

                    }
                    .show(fragmentManager)
        }
        requireView().findViewById<TextView>(R.id.tv_pixel).setOnClickListener {
            if(uav.cameraData.cameraInRouteMode()){
                ToastUtils.showToast(getString(R.string.uav_module_camera_in_route_mode))
                return@setOnClickListener
            }

            // Maps each rate label to its pixel mode; mapOf keeps insertion order, so the dialog
            // lists MODE_1 first and MODE_2 second.
            val standardOptions = mapOf(
                XCamera.PIXEL_MODE.MODE_1.rate to XCamera.PIXEL_MODE.MODE_1.mode,
                XCamera.PIXEL_MODE.MODE_2.rate to XCamera.PIXEL_MODE.MODE_2.mode
            )
            val options = standardOptions
            val items = options.keys.toTypedArray()
            // Pre-selects the current mode, e.g. pixelMode equal to MODE_2.mode gives its rate and
            // index 1; a rate not among the keys gives -1.
            val index = items.indexOf(XCamera.PIXEL_MODE.getRate(uav.cameraData.pixelMode))
            val builder = QMUIDialog.CheckableDialogBuilder(activity)
                    .setCheckedIndex(index)
                    .addItems(items) { dialog, which ->
                        dialog.dismiss()
                        // Looks the chosen label back up to its mode and calls setPixel only when
                        // the lookup finds one.
                        options[items[which].toString()]?.let { setPixel(it) }
                    }
            builder.create().show()
        }

        // This control has no route-mode check of its own; onUpdate hides its row while the camera
        // is in route mode.
        requireView().findViewById<TextView>(R.id.tv_switch_work_mode).setOnClickListener {
            val dialog = QMUITipDialog.Builder(context)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(Res.getString(R.string.str_switching)).create()
            dialog.show()
            object : SimpleTask<Boolean>() {
                override fun run(): Boolean {
                    val localSession = SessionManager.getLocalSession()!!
                    val cameraCommand = CommandManager.cameraCommand

                    val workModeData = WorkModeData()

                    // Requests the other work pattern: a current type of 0 sends 1, any other
                    // value sends 0.
                    workModeData.workparrtern = if(uav.cameraData.cameraWorkModeType == 0)1 else 0
                    // The switch request uses mode 1, while the polling task sends mode 0 and
                    // copies the reply into cameraData.
                    workModeData.mode = 1

                    val command = cameraCommand.switchWorkMode(workModeData)
                    // No timeout or retry is set and the result is not checked, so only an
                    // exception from execute reaches onError.
                    val result = localSession.call(command).setTo(uav.localEndpoint).execute().result

                    try {
                        // Keeps the switching dialog up for 3 seconds after the call; an
                        // interrupted sleep is printed and the task still returns true.
                        Thread.sleep(3000)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    return true
                }

                override fun onSuccess(result: Boolean) {
                    dialog.dismiss()
                }

                override fun onError(error: Throwable) {
                    dialog.dismiss()
                }


            }.start()
        }

    }

    /**
     * Sends a photo transmission setting of type 5 with an address string copied into xStationIp,
     * logging the outcome through Timber.
     */
    private fun PhotoTransmissFlying(){
            Timber.d("GET RC MODULE")
            object : SimpleTask<Array<String>>() {
                override fun run(): Array<String>? {
                    val localSession = SessionManager.getLocalSession()!!
                    val localEndpoint = uav.localEndpoint

                    val data = PhotoTransmissionData()
                    data.type = 5
                    val ip = "192.168.12.123".toByteArray()
                    // Copies source bytes 0 until 14 into xStationIp from index 0; copyInto throws
                    // if the source has fewer than 14 bytes or the destination has fewer than 14
                    // slots.
                    ip.copyInto(data.xStationIp,0,0,14)
                    val command = CommandManager.cameraCommand.setPhotoTransmissionType(data)
                    val result = localSession.call(command).timeout(1000).setTo(localEndpoint).retry(0)
                            .execute().result
                            ?: throw NullPointerException("set result == null")
                    return null
                }

                override fun onSuccess(result: Array<String>) {
                    Timber.d("qx task complete")
                }

                override fun onError(error: Throwable) {
                    Timber.d("qx task error:${error.message}")
                }
            }.start()

    }

    /**
     * Called from the pixel dialog with the mode looked up from the chosen label; no timeout or
     * retry is set on this call.
     */
    internal fun setPixel(mode: Int) {
        Timber.d("setPixe:$mode")
        object : SimpleTask<Boolean>() {
            override fun run(): Boolean {
                val localSession = SessionManager.getLocalSession()!!
                val localEndpoint = uav.localEndpoint

                val data = SetPixelData()
                data.resolution_mode = mode
                val command = CommandManager.cameraCommand.setPixelCommand(data)
                val result = localSession.call(command).setTo(localEndpoint).execute().result
                        ?: throw NullPointerException("takePhoto result == null")
                return true
            }

            override fun onSuccess(result: Boolean) {
                ToastUtils.showSuccessToast(getString(R.string.common_cmd_ok))
            }

            override fun onError(error: Throwable) {
                ToastUtils.showErrorToast(getString(R.string.common_cmd_failed) + error.message)
            }
        }.start()
    }

    /**
     * Epoch milliseconds of the last accepted photo click; the initial 0 lets the first click
     * through.
     */
    var takePhotoTime: Long = 0

    override fun onUpdate(timestamp: Long) {
        // Counts as online only when uav.isOnline() is true and the module manager also reports
        // module 14 online.
        val isOnline = uav.isOnline() && uav.moduleManager.isOnline(14)
        // Outside debug configuration the white mask covers the tab while the camera is offline.
        if(!Res.getBoolean(R.bool.config_debug))whiteMask.setVisible(!isOnline)
        val cameraData = uav.cameraData
        requireView().findViewById<TextView>(R.id.tv_camera_status).text = CameraUtils.getCameraState(cameraData.cameraStatus)

        requireView().findViewById<TextView>(R.id.tv_model).text= CameraUtils.getCameraMode(cameraData.routerModules)
        val storageSize = cameraData.storageSize
        // storageSize is compared with 2048 and then divided by 1024 with a G suffix; e.g. 1536
        // gives 1.5, formatted by FloatFormat.f1, shown in the warning colour with the low-storage
        // message.
        if (storageSize < 2048) {
            requireView().findViewById<View>(R.id.layout_error).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_message).text = getString(R.string.uav_module_camera_low_storage_msg_waring)
            requireView().findViewById<TextView>(R.id.tv_storage).setTextColor(Res.getColor(R.color.geosurvey_color_warning))
        } else {
            requireView().findViewById<TextView>(R.id.tv_storage).setTextColor(Res.getColor(R.color.geosurvey_color_text_4))
            requireView().findViewById<View>(R.id.layout_error).visibility = View.GONE
        }
        requireView().findViewById<TextView>(R.id.tv_storage).text = FloatFormat.f1(storageSize.toDouble() / 1024) + "G"
        requireView().findViewById<TextView>(R.id.tv_pixel).text = XCamera.PIXEL_MODE.getRate(cameraData.pixelMode)
        if(cameraData.pixelMode==XCamera.PIXEL_MODE.MODE_1.mode){
            requireView().findViewById<FrameLayout>(R.id.fl_distortion).visibility = View.GONE
        }else{
            requireView().findViewById<FrameLayout>(R.id.fl_distortion).visibility = View.VISIBLE
        }
        if (Res.getBoolean(R.bool.config_debug)){
            // The received-file count is only written in debug configuration, matching the
            // debug-only controls shown in initView.
            requireView().findViewById<TextView>(R.id.tv_file_num).text = cameraData.receiveFilesNum.toString()
        }

        // The temperature row is shown only when ModuleModel.isCamera15 is true for this uav; the
        // temperature text itself is still written on every tick.
        if (ModuleModel.isCamera15(uav)) {
            (requireView().findViewById<FrameLayout>(R.id.ll_temp)).visibility = View.VISIBLE
        } else {
            (requireView().findViewById<FrameLayout>(R.id.ll_temp)).visibility = View.GONE
        }

        if (cameraData.isMultiCamera){
            requireView().findViewById<TextView>(R.id.tv_light_sensor).text = cameraData.lightData
        }
        requireView().findViewById<TextView>(R.id.tv_temp).text = "${cameraData.temperature}℃"
        requireView().findViewById<TextView>(R.id.tv_camera_type).text = XCamera.CAMERA_TYPE.getName(cameraData.cameraType)
        // Only when config_ms_switch is set: the work-mode row is shown for the two SC2000 multi
        // camera work modes and hidden in route mode or for any other work mode.
        if (Res.getBoolean(R.bool.config_ms_switch)){
            if (cameraData!!.cameraWorkMode == XCamera.CAMERA_TYPE.XCAM_SC2000_MULTI_D.index
                ||cameraData!!.cameraWorkMode == XCamera.CAMERA_TYPE.XCAM_SC2000_MULTI_U.index  ){
                // The label names the multi-camera mode when cameraWorkModeType is 0 and the
                // single-camera mode otherwise.
                requireView().findViewById<TextView>(R.id.tv_switch_work_mode).text =
                    if(cameraData.cameraWorkModeType == 0) Res.getString(R.string.survermain_multi_camera_work_mode) else Res.getString(R.string.survermain_sigle_camera_work_mode)
                if (cameraData.cameraInRouteMode())
                    requireView().findViewById<FrameLayout>(R.id.fl_switch_work_mode).visibility = View.GONE
                else
                    requireView().findViewById<FrameLayout>(R.id.fl_switch_work_mode).visibility = View.VISIBLE
            }else
                requireView().findViewById<FrameLayout>(R.id.fl_switch_work_mode).visibility = View.GONE
        }
    }

    override fun getTabIcon(): Int {
        return R.drawable.geosurvey_selector_tab_camera
    }

    override fun checkProblem() {
        // Refreshes the tab's problem count from the uav's problem repository for the fixed code
        // used by this tab.
        problemCount = uav.problemRepo.getProblemCount(1048582)
    }


    /**
     * Starts a background loop that requests the work mode about every 500 ms and stores the
     * reply's cameraType and workparrtern in uav.cameraData.
     */
    private fun startUpdateCameraWorkMode() {
        updateMultiCameraWorkModeTask =
            object : SimpleTask<Boolean>() {
            override fun run(): Boolean {
                val localSession = SessionManager.getLocalSession()!!
                var updateTime = System.currentTimeMillis()
                while (isRunning()) {
                    try {
                        // Sends only once more than 500 ms have passed since the last completed
                        // request; the loop checks this elapsed time on each pass.
                        if (System.currentTimeMillis() - updateTime > 500) {
                            val cameraCommand = CommandManager.cameraCommand
                            val workModeData = WorkModeData()

                            workModeData.mode = 0
                            val command = cameraCommand.switchWorkMode(workModeData)
                            val result = localSession.call(command).setTo(uav.localEndpoint)
                                .timeout(500).retry(0).execute().result
                            // A null reply leaves cameraWorkMode and cameraWorkModeType unchanged.
                            if (result != null) {
                                uav.cameraData.cameraWorkMode = result.cameraType
                                uav.cameraData.cameraWorkModeType = result.workparrtern
                            }
                            // Reached only after a call that did not throw; when a call throws,
                            // updateTime is not reset, so the next pass sends again at once.
                            updateTime = System.currentTimeMillis()
                        }
                    } catch (e: Exception) {

                    }
                }

                return true
            }


        }
        updateMultiCameraWorkModeTask?.start()
    }
}
