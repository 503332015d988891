/*
 * Holds the most recent optical-flow and sonar readings copied from an OpticalFlowResult, together
 * with a radar version and the time of the last copy.
 */
package com.ralranix.geomatics.survey.model.uav

import com.ralranix.agri.operation.session.protocol.fc.model.other.OpticalFlowResult
import com.ralranix.geomatics.survey.model.constant.ModuleVersion

class OpticalFlowData {
    var flag = 0
    var ledState = 0
    var squal = 0
    var deltaX = 0
    var deltaY = 0
    var shutterTime = 0
    var frameRate = 0
    var sonarNum = 0
    var sonarPower = 0
    var sonarMean = 0
    var sonarEnergy = 0

    var radarVersion = ModuleVersion(0, 0, 0)

    var lastUpdateAt = 0L

    fun update(status: OpticalFlowResult?) {
        status ?: return
        flag = status.flag
        ledState = status.led_state
        squal = status.squal
        deltaX = status.delt_x
        deltaY = status.delt_y
        shutterTime = status.shutter_time_us
        frameRate = status.frame_rate_hz
        sonarNum = status.sonar_num
        sonarPower = status.sonar_power
        sonarMean = status.sonar_mean
        sonarEnergy = status.sonar_energy

        // The same ModuleVersion object is updated in place, so any holder of radarVersion sees
        // the new parts.
        radarVersion.setMajor(status.ver1)
        radarVersion.setMinor(status.ver2)
        radarVersion.setBuild(status.ver3)

        // Stays 0 until the first non-null update, because a null result returns early.
        lastUpdateAt = System.currentTimeMillis()
    }
}
