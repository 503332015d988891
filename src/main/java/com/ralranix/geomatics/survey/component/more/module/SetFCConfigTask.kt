/*
 * Builds and sends a flight-controller configuration command for one aircraft as a worker task.
 * run() takes the local session and the aircraft's local endpoint. It lets createCommand fill a
 * SetFCConfig2Data either with defaults or from the given FCConfig, then executes the call
 * synchronously and returns its result as the task's Boolean.
 */
package com.ralranix.geomatics.survey.component.more.module

import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.SetFCConfig2Data
import com.ralranix.geomatics.survey.model.uav.FCConfig
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.session.SessionManager
import com.ralranix.geomatics.utils.executor.SimpleTask

class SetFCConfigTask(val uav: Uav, val isDefault: Boolean, val fcConfig: FCConfig?) : SimpleTask<Boolean>() {
    override fun run(): Boolean? {
        val session = SessionManager.getLocalSession()
        val endpoint = uav.localEndpoint
        val command = createCommand(isDefault, fcConfig)
        // The session is forced non-null, so run throws if no local session exists. The command
        // goes only to this aircraft's endpoint, and the call's result becomes the task result.
        return session!!.call(CommandManager.fcCommand.setFCConfig2(command)).setTo(endpoint).execute().result
    }

    private fun createCommand(isDefault: Boolean, fcConfig: FCConfig?): SetFCConfig2Data {
        val data = SetFCConfig2Data()
        // A null config falls back to defaults even when isDefault is false, so a missing config
        // is handled the same as a request to reset.
        if (isDefault || fcConfig == null) {
            data.toDefault()
        } else {
            // Copies the twenty config fields one to one, with no conversion or range checks.
            data.RollGain = fcConfig.rollGain
            data.PitchGain = fcConfig.pitchGain
            data.YawGain = fcConfig.yawGain
            data.HeightGain = fcConfig.heightGain
            data.AircraftType = fcConfig.aircraftType
            data.SafetyType = fcConfig.safetyType
            data.SafetyHeight = fcConfig.safetyHeight
            data.ESCType = fcConfig.eSCType
            data.SafeVoltageL1 = fcConfig.safeVoltageL1
            data.SafeVoltageL2 = fcConfig.safeVoltageL2
            data.HasError = fcConfig.hasError
            data.ProductType = fcConfig.productType
            data.BatterySeries = fcConfig.batterySeries
            data.StickMode = fcConfig.stickMode
            data.IMUPositionX = fcConfig.iMUPositionX
            data.IMUPositionY = fcConfig.iMUPositionY
            data.IMUPositionZ = fcConfig.iMUPositionZ
            data.GPSPositionX = fcConfig.gPSPositionX
            data.GPSPositionY = fcConfig.gPSPositionY
            data.GPSPositionZ = fcConfig.gPSPositionZ
        }
        return data
    }
}
