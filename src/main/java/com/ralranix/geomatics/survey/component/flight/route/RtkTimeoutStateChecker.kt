/*
 * A period check that passes only when fcData fixMode equals 6 and rtkDiffAge is at most 10. For
 * example, age 11 fails even with mode 6.
 */
package com.ralranix.geomatics.survey.component.flight.route

import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.utils.Res

class RtkTimeoutStateChecker : PeriodChecker() {
    override fun checkChange(uav: Uav): Boolean {
        val fcData = uav.fcData
        return fcData.fixMode == 6 && fcData.rtkDiffAge <= 10
    }

    override val noPassMessage: String
        get() = Res.getString(R.string.route_start_confirm_gnss_cond_2)
}
