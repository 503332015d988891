/*
 * Declares the spreader commands of module 25. Each method is bound to its command ID through
 * annotations. Setters and cleanException return an FCCommand carrying a Boolean, and the queries
 * return typed result models. The IDs run from 0x23 to 0x2C, with 0x26 and 0x29 not used here.
 */
package com.ralranix.agri.operation.session.protocol.fc.spray.spread

import com.ralranix.agri.operation.session.protocol.fc.FCCommand
import com.ralranix.agri.operation.session.protocol.fc.model.spray.spread.SetSpreadControl
import com.ralranix.agri.operation.session.protocol.fc.model.spray.spread.SetSpreadControlData
import com.ralranix.agri.operation.session.protocol.fc.model.spray.spread.SpreadCalibration
import com.ralranix.agri.operation.session.protocol.fc.model.spray.spread.SpreadExceptionReuslt
import com.ralranix.agri.operation.session.protocol.fc.model.spray.spread.SpreadScope
import com.ralranix.agri.operation.session.protocol.fc.model.spray.spread.SpreadStatusResult
import com.ralranix.agri.operation.session.rover.annotations.CommandID
import com.ralranix.agri.operation.session.rover.annotations.Module

interface SpreadCommand {

    /**
     * The star projection lets a SetSpreadControlData of any type argument be sent under ID 0x23.
     */
    @Module(25)
    @CommandID(0x23)
    fun setControlData(data: SetSpreadControlData<*>): FCCommand<Boolean>

    @Module(25)
    @CommandID(0x24)
    fun setControl(data: SetSpreadControl): FCCommand<Boolean>

    @Module(25)
    @CommandID(0x25)
    fun getStatus(): FCCommand<SpreadStatusResult>

    /**
     * The result is the Status type nested in SpreadCalibration, and the matching Config is sent
     * with 0x28.
     */
    @Module(25)
    @CommandID(0x27)
    fun getCalibrationStatus(): FCCommand<SpreadCalibration.Status>

    @Module(25)
    @CommandID(0x28)
    fun setCalibrationConfig(config: SpreadCalibration.Config): FCCommand<Boolean>

    /**
     * Takes no payload and yields only a Boolean; the exception details are read with getException
     * under the next ID, 0x2B.
     */
    @Module(25)
    @CommandID(0x2A)
    fun cleanException(): FCCommand<Boolean>

    @Module(25)
    @CommandID(0x2B)
    fun getException(): FCCommand<SpreadExceptionReuslt>

    @Module(25)
    @CommandID(0x2C)
    fun getScope(): FCCommand<SpreadScope.Result>

}
