/*
 * Turns camera status and route-mode codes from the aircraft into display text. It also decides,
 * from the camera module's firmware, whether the camera uses the new IP scheme. The two text
 * lookups are independent and read only string resources. cameraWithNewIP reads the UAV's module
 * list and camera data, and returns false whenever the UAV or its camera module is absent.
 */
package com.ralranix.geomatics.survey.utils

import com.ralranix.agri.common.device.Version
import com.ralranix.geomatics.repository.model.camera.XCamera
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.model.constant.ModuleType
import com.ralranix.geomatics.survey.model.constant.ModuleVersion
import com.ralranix.geomatics.survey.model.uav.Uav

/**
 * Description： 相机工具类
 */
object CameraUtils {

    /**
     * 获取相机状态
     *
     * @param index Int
     * @return String
     */
    fun getCameraState(index: Int): String {
        // Starts as the unknown text, so codes outside 0 to 10 (negative ones included) fall
        // through the when and return it unchanged.
        var cameraStateStr: String = Res.getString(R.string.unknown)
        when (index) {
            0 -> cameraStateStr =
                Res.getString(R.string.survey_camera_state_off)
            1 -> cameraStateStr =
                Res.getString(R.string.survey_camera_state_on)
            2 -> cameraStateStr =
                Res.getString(R.string.survey_camera_state_write_ready)
            3 -> cameraStateStr =
                Res.getString(R.string.survey_camera_state_offline)
            4 -> cameraStateStr =
                Res.getString(R.string.survey_camera_state_writing)
            5 -> cameraStateStr =
                Res.getString(R.string.survey_camera_state_storage_full)
            6 -> cameraStateStr =
                Res.getString(R.string.survey_camera_state_sensor_error)
            7 -> cameraStateStr =
                Res.getString(R.string.survey_camera_state_error)
            8 -> cameraStateStr =
                Res.getString(R.string.survey_camera_state_storage_error)
            // Codes 7 and 9 share the same generic error text. Code 10 maps explicitly to unknown,
            // the same text as the default.
            9 -> cameraStateStr =
                Res.getString(R.string.survey_camera_state_error)
            10 -> cameraStateStr =
                Res.getString(R.string.unknown)
        }
        return cameraStateStr
    }

    /**
     * 获得相机模式
     *
     * @param index Int 相机模式
     * @return String 相机模式描述
     */
    fun getCameraMode(index: Int): String {
        // A code must first match one of the ROUTE_MODE entries, and a code matching none returns
        // unknown at the end. A code that matches an entry but has no branch below returns an
        // empty string instead, so the two kinds of miss look different to the caller.
        for (supportedCamera in XCamera.ROUTE_MODE.values()) {
            if (supportedCamera.index == index) {
                return when (index) {
                    0 -> Res.getString(R.string.unknown)
                    128 -> {
                        Res.getString(R.string.survey_camera_module_idle)
                    }
                    129 -> {
                        Res.getString(R.string.survey_camera_module_route)
                    }
                    130 -> {
                        Res.getString(R.string.survey_camera_module_route_point)
                    }
                    // Mode 131 returns a literal string rather than a resource, so this text is
                    // not localised.
                    131 -> {
                        "悬停拍照"
                    }
                    else -> ""
                }
            }
        }
        return Res.getString(R.string.unknown)
    }

    /**
     *  判断 相机是否使用了新IP
     */
    fun cameraWithNewIP(uav: Uav?): Boolean {
        if (uav == null) return false
        val moduleInfo = uav.moduleManager.find(ModuleType.CAMERA)
        return moduleInfo?.let {
            val oldVersion452 = ModuleVersion.toLong(6, 1, 18)
            val oldVersion04 = ModuleVersion.toLong(7, 1, 20)
            val camera = uav.cameraData
            val version = Version(moduleInfo.firmwareVersion)
            // A gimbal camera counts as new whatever its firmware; the version checks below apply
            // only to other cameras.
            if (camera.isGimbalCamera) {
                true
            } else {
                // Otherwise the named old versions keep the old IP, and any other firmware with a
                // minor version above 0 counts as new.
                val firmware = moduleInfo.firmwareVersion
                if (firmware == oldVersion452 || firmware == oldVersion04) return false
                return version.minor > 0
            }
        } ?: false
    }
}
