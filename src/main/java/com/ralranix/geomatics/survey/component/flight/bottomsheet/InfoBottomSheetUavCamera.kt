/*
 * Shows camera status, mode, network link, SD card photo count and, for some camera models,
 * temperature and spectral irradiance rows for a uav. initView picks the optional rows from the
 * uav's model, so uav must be set before the view is created. onUpdateViews writes every row on
 * each refresh, and its null-safe calls skip rows that were never created. A white mask hides the
 * values whenever the uav or its camera is offline.
 */
package com.ralranix.geomatics.survey.component.flight.bottomsheet

import android.os.Bundle
import android.view.View

import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.utils.CameraUtils
import com.ralranix.geomatics.survey.utils.ModuleModel
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.survey.view.TextItemHolder

class InfoBottomSheetUavCamera : InfoBottomSheetUavBase() {
    private var prop_state: TextItemHolder? = null
    private var prop_mode: TextItemHolder? = null
    private var prop_network: TextItemHolder? = null
    private var prop_sd_number: TextItemHolder? = null
    private var prop_temp: TextItemHolder? = null
    private var prop_light: TextItemHolder? = null

    override val titleRes: Int
        get() = R.string.uav_detail_module_camera

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        prop_state = TextItemHolder(listContainer).setName(R.string.uav_moudle_camera_status)
        prop_mode = TextItemHolder(listContainer).setName(R.string.uav_module_camera_mode)
        prop_network = TextItemHolder(listContainer).setName(R.string.survey_camera_state_network)
        prop_sd_number =
            TextItemHolder(listContainer).setName(R.string.survey_camera_state_sdcard_photo_count)
        // prop_temp and prop_light stay null when their condition is false, which turns their
        // later setText calls into no-ops.
        if (ModuleModel.isCamera15(uav)) {
            prop_temp = TextItemHolder(listContainer).setName(R.string.survey_camera_state_temp)
        }
        if (uav.cameraData.isMultiCamera) {
            prop_light = TextItemHolder(listContainer).setName(getString(R.string.surveymain_spectral_irradiance))
        }
    }

    override fun onUpdateViews(uav: Uav) {
        // let writes the basic rows and then returns the same cameraData as media for the checks
        // below.
        val media = uav.cameraData.let {
            val online = uav.isOnline() && uav.cameraData.isOnline

            whiteMask.setVisible(!online)

            prop_state?.setText(CameraUtils.getCameraState(it.cameraStatus))
            prop_mode?.setText(CameraUtils.getCameraMode(it.routerModules))
            prop_sd_number?.setText(uav.cameraData.sdCardImageCount.toString())
            it
        }

        // Only the lowest bit of receiveFilesNum sets the network text: 5 gives normal and 4 gives
        // disconnection.
        val b = (media.receiveFilesNum and 1) == 1
        val netWork =
            Res.getString(if (b) R.string.common_status_normal else R.string.common_status_disconnection)

        // On this model the network row shows the bit check and the temperature row prints the raw
        // temperature with a degree sign. Other models put the result of a temperature-equals-zero
        // check into the network row instead.
        if (ModuleModel.isCamera13(uav)) {
            prop_network?.setText(netWork)
            prop_temp?.setText("${media.temperature}℃")
        } else {
            val storage =
                Res.getString(if (media.temperature == 0) R.string.common_status_normal else R.string.common_status_disconnection)
            prop_network?.setText(storage)
        }
        // This is the same check that created prop_light in initView; if that flag was false
        // there, this call does nothing.
        if (uav.cameraData.isMultiCamera) {
            prop_light?.setText(uav.cameraData.lightData)
        }
    }
}
