/*
 * Points the drone's RTK configuration at a cloud station. It clears rtkData.remoteName and then
 * sends setRTKConfig with the given station id over the local session.
 */
package com.ralranix.geomatics.survey.component.more.gnss

import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.SetRTKConfigData
import com.ralranix.geomatics.cloud.exception.FailureException
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.session.SessionManager
import com.ralranix.geomatics.utils.executor.SimpleTask

class ConnectCloudRTKStationTask(private val uav: Uav, private val stationId: Int) : SimpleTask<Boolean>() {
    override fun run(): Boolean {
        val session = SessionManager.getLocalSession() ?: throw NullPointerException("local session is null")
        val endPoint = uav.localEndpoint ?: throw NullPointerException("local endpoint is null")
        uav.rtkData.remoteName = null
        val cmd = CommandManager.gpsCommand.setRTKConfig(SetRTKConfigData(3, 255, stationId))
        // The call uses the session's default timeout and retries. A null or false result throws
        // FailureException, so the task returns only true.
        return (session.call(cmd).setTo(endPoint).execute().result ?: false)
            .apply {
                if (!this) {
                    throw FailureException()
                }
            }
    }
}
