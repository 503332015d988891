/*
 * Keeps a snapshot of motor state and eight-slot arrays copied from a PowerSystemStatusResult,
 * plus a flag saying whether fresh data has arrived since the last invalidate.
 */
package com.ralranix.geomatics.survey.model.uav

import com.ralranix.agri.operation.session.protocol.fc.model.PowerSystemStatusResult

class PowerSystemData {
    var motorMode = 0
    var motorState = 0
    var motorWorkState = 0
    var motorStatusBit = 0

    private var updateOK = false
    var updateTime: Long = 0

    var motorRPMs = IntArray(8)
    var outputVolt = ShortArray(8)
    var outputCurr = ShortArray(8)
    var cpuTemp = ShortArray(8)
    var mosBoardTemp = ShortArray(8)
    var status = ShortArray(8)

    fun update(result: PowerSystemStatusResult?) {
        result ?: return
        motorMode = result.motorMode
        motorState = result.motorState
        motorWorkState = result.motorWorkState
        motorStatusBit = result.motorStatusBit
        // Copies exactly eight elements into the existing arrays. A source shorter than eight
        // makes System.arraycopy throw before the timestamp and flag are set.
        System.arraycopy(result.speed, 0, motorRPMs, 0, 8)
        System.arraycopy(result.version, 0, outputVolt, 0, 8)
        System.arraycopy(result.outputCurr, 0, outputCurr, 0, 8)
        System.arraycopy(result.cpuTemp, 0, cpuTemp, 0, 8)
        System.arraycopy(result.mosBoardTemp, 0, mosBoardTemp, 0, 8)
        System.arraycopy(result.status, 0, status, 0, 8)
        updateTime = System.currentTimeMillis()
        updateOK = true
    }

    fun isUpdateOK(): Boolean {
        return updateOK
    }

    /**
     * Clears only the flag; the arrays and timestamp keep their last values.
     */
    fun invalidate() {
        updateOK = false
    }
}
