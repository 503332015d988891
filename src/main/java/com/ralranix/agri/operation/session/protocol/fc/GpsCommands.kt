/*
 * Declares three module-3 RTK requests: setters for the RTK config and for link pairing, with
 * commands 2 and 64, each returning a Boolean result, and a status query with command 23 that
 * returns RTKStatusResult.
 */
package com.ralranix.agri.operation.session.protocol.fc

import com.ralranix.agri.operation.session.protocol.fc.model.RTKStatusResult
import com.ralranix.agri.operation.session.protocol.fc.model.SetRTKConfigData
import com.ralranix.agri.operation.session.protocol.fc.model.SetRTKLinkPairingData
import com.ralranix.agri.operation.session.rover.annotations.CommandID
import com.ralranix.agri.operation.session.rover.annotations.Module

interface GpsCommands {

    @Module(3)
    @CommandID(2)
    fun setRTKConfig(params: SetRTKConfigData): FCCommand<Boolean>

    @Module(3)
    @CommandID(64)
    fun setRTKLinkPairing(params: SetRTKLinkPairingData): FCCommand<Boolean>

    @Module(3)
    @CommandID(23)
    fun getRTKStatus(): FCCommand<RTKStatusResult>

}
