/*
 * Periodic check whose sample passes only when fcData.fixMode is 4 or higher, so a fixMode of 3
 * counts as a failed sample.
 */
package com.ralranix.geomatics.survey.component.flight.route

import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.utils.Res

class GPSChangeChecker : PeriodChecker() {
    override fun checkChange(uav: Uav): Boolean {
        return uav.fcData.fixMode >= 4
    }

    override val noPassMessage: String
        get() = run {
            Res.getString(R.string.route_start_confirm_gnss_cond_5)
        }
}
