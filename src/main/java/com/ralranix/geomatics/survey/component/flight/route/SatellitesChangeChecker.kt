/*
 * A period check that passes when fcData reports at least 8 satellites, so 7 fails and 8 passes.
 * When it fails, it reports the condition-3 string.
 */
package com.ralranix.geomatics.survey.component.flight.route

import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.utils.Res

class SatellitesChangeChecker : PeriodChecker() {

    override fun checkChange(uav: Uav): Boolean {
        return uav.fcData.satelliteNumber >= 8
    }

    override val noPassMessage: String
        get() = Res.getString(R.string.route_start_confirm_gnss_cond_3)
}
