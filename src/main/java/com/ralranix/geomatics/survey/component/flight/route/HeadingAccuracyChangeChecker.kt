/*
 * Periodic check whose sample passes only when headingAccuracy, as a Double, is strictly below
 * 2.5, so a reading of exactly 2.5 fails.
 */
package com.ralranix.geomatics.survey.component.flight.route

import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.utils.Res

class HeadingAccuracyChangeChecker : PeriodChecker() {

    override fun checkChange(uav: Uav): Boolean {
        return uav.fcData.headingAccuracy.toDouble() < 2.5
    }

    override val noPassMessage: String
        get() = run {
            Res.getString(R.string.route_start_confirm_gnss_cond_1)
        }

}
