/*
 * A period check that passes when the Uav's fcData fixMode equals 6. When it fails, it reports the
 * condition-4 string.
 */
package com.ralranix.geomatics.survey.component.flight.route

import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.utils.Res

class RtkChangeChecker : PeriodChecker() {
    override fun checkChange(uav: Uav): Boolean {
        return uav.fcData.fixMode == 6
    }

    override val noPassMessage: String
        get() = Res.getString(R.string.route_start_confirm_gnss_cond_4)
}
