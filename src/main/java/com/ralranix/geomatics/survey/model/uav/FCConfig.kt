/*
 * Mirrors the flight controller's configuration. update() copies each FCConfig2Data field
 * one-to-one, stamps updateTime and then raises the private valid flag. invalidate() lowers only
 * that flag, so the values stay readable but stale, and callers read isUpdateOK to tell whether a
 * fresh update() has arrived since the last invalidate().
 */
package com.ralranix.geomatics.survey.model.uav

import com.ralranix.agri.operation.session.protocol.fc.model.FCConfig2Data

class FCConfig {
    var rollGain: Float = 0.0f
    var pitchGain: Float = 0.0f

    var yawGain: Float = 0.0f
    var heightGain: Float = 0.0f
    var aircraftType: Int = 0
    var safetyType: Int = 0
    var safetyHeight: Int = 0
    var eSCType: Int = 0
    var safeVoltageL1: Int = 0
    var safeVoltageL2: Int = 0
    var hasError: Int = 0
    var productType: Int = 0
    var batterySeries: Int = 0
    var stickMode: Int = 0
    var iMUPositionX: Int = 0
    var iMUPositionY: Int = 0
    var iMUPositionZ: Int = 0
    var gPSPositionX: Int = 0
    var gPSPositionY: Int = 0
    var gPSPositionZ: Int = 0
    var updateTime: Long = 0
    /**
     * Starts false, is set by update() on a non-null result and is cleared by invalidate().
     */
    private var updateOK: Boolean = false

    val isUpdateOK: Boolean
        get() = updateOK

    /**
     * Field values and updateTime are left as they were; only a later non-null update() sets the
     * flag again.
     */
    fun invalidate() {
        updateOK = false
    }

    /**
     * A null result returns before anything is touched, so the flag keeps its state, and after
     * invalidate() it stays false.
     */
    fun update(result: FCConfig2Data?) {
        if (result == null) {
            return
        }
        rollGain = result.RollGain
        pitchGain = result.PitchGain
        yawGain = result.YawGain
        heightGain = result.HeightGain
        aircraftType = result.AircraftType
        safetyType = result.SafetyType
        safetyHeight = result.SafetyHeight
        eSCType = result.ESCType
        safeVoltageL1 = result.SafeVoltageL1
        safeVoltageL2 = result.SafeVoltageL2
        hasError = result.HasError
        productType = result.ProductType
        batterySeries = result.BatterySeries
        stickMode = result.StickMode
        iMUPositionX = result.IMUPositionX
        iMUPositionY = result.IMUPositionY
        iMUPositionZ = result.IMUPositionZ
        gPSPositionX = result.GPSPositionX
        gPSPositionY = result.GPSPositionY
        gPSPositionZ = result.GPSPositionZ
        updateTime = System.currentTimeMillis()
        // Set after every field and the timestamp are copied, so a true flag always comes with a
        // full set of values from one result.
        updateOK = true
    }
}
