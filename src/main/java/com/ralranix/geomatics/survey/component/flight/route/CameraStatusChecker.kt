/*
 * Periodic check whose sample passes only when XCamera.CAMERA_STATUS accepts the camera status and
 * module 14 reports online.
 */
package com.ralranix.geomatics.survey.component.flight.route

import com.ralranix.geomatics.repository.model.camera.XCamera
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.utils.Res

class CameraStatusChecker : PeriodChecker() {
    override fun checkChange(uav: Uav): Boolean {
        // Both conditions must hold, and a failing status short-circuits the online query.
        return XCamera.CAMERA_STATUS.check(uav.cameraData.cameraStatus) && uav.moduleManager.isOnline(14)
    }

    override val noPassMessage: String
        get() = run {
            Res.getString(R.string.route_upload_check_camera_error)
        }
}
