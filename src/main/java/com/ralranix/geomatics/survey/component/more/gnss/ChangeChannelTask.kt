/*
 * Switches the RTK link channel on the local drone and then applies a follow-up RTK configuration.
 * The is5in1 flag picks which channel command is sent. If that call throws for any reason, the
 * task fails with FailureException. Otherwise it waits one second, sends setRTKConfig, and returns
 * that call's result, or false when the result is null.
 */
package com.ralranix.geomatics.survey.component.more.gnss

import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.SetRTKConfigData
import com.ralranix.agri.operation.session.protocol.fc.model.SetRTKLinkPairingData
import com.ralranix.agri.operation.session.protocol.fc.model.other.SetXLinkRTKConfigData
import com.ralranix.geomatics.cloud.exception.FailureException
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.session.SessionManager
import com.ralranix.geomatics.utils.executor.SimpleTask

class ChangeChannelTask(private val uav: Uav, private val is5in1: Boolean, private val channel: Int) :
    SimpleTask<Boolean>() {
    override fun run(): Boolean {
        val session = SessionManager.getLocalSession() ?: throw NullPointerException("local session is null")
        val endPoint = uav.localEndpoint ?: throw NullPointerException("local endpoint is null")
        try {
            val cmd = if (is5in1) {
                CommandManager.otherCommand.setXLinkRTKConfig(SetXLinkRTKConfigData(channel))
            } else {
                CommandManager.gpsCommand.setRTKLinkPairing(SetRTKLinkPairingData(channel))
            }

            // Both calls use a 500 ms timeout with 5 retries. Only an exception from this call
            // stops the task; its result is not inspected.
            session.call(cmd).setTo(endPoint).timeout(500).retry(5).execute().result
        } catch (e: Exception) {
            e.printStackTrace()
            throw FailureException()
        }
        // The one-second pause comes between the channel change and the configuration command.
        // ConnectCloudRTKStationTask sends the same command with a station id where this one
        // passes 0.
        Thread.sleep(1000)
        val cmd = CommandManager.gpsCommand.setRTKConfig(SetRTKConfigData(3, 255, 0))
        return session.call(cmd).setTo(endPoint).timeout(500).retry(5).execute().result ?: return false
    }
}
