/*
 * Periodic check that counts a sample as passing only while sdCardState equals 0x03, and supplies
 * an upload-check error text for a failure.
 */
package com.ralranix.geomatics.survey.component.flight.route

import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.utils.Res

class CameraSDCardChecker : PeriodChecker() {

    override fun checkChange(uav: Uav): Boolean {
        return uav.sdCardState == 0x03
    }

    override val noPassMessage: String
        get() = run {
            Res.getString(R.string.route_upload_check_sd_error)
        }

}
