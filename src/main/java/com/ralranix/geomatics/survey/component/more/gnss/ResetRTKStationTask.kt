/*
 * Sends an RTK configuration command to the uav over the local session from a background
 * SimpleTask. run needs both a local session and the uav's local endpoint, and it throws if either
 * is missing. It clears the remote station name before sending, then treats a null or false
 * command result as a failure.
 */
package com.ralranix.geomatics.survey.component.more.gnss

import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.SetRTKConfigData
import com.ralranix.geomatics.cloud.exception.FailureException
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.session.SessionManager
import com.ralranix.geomatics.utils.executor.SimpleTask

class ResetRTKStationTask(private val uav: Uav) : SimpleTask<Boolean>() {

    override fun run(): Boolean {
        val curSession = SessionManager.getLocalSession()
            ?: throw NullPointerException("local session is null")
        val curEndPoint = uav.localEndpoint ?: throw NullPointerException("local endpoint is null")
        uav.rtkData.remoteName = null
        // The blocking execute() returns a nullable result, and the next line turns null into
        // false.
        val value = curSession.call(CommandManager.gpsCommand
            .setRTKConfig(SetRTKConfigData(3, 0xff, 0))
        ).setTo(curEndPoint).execute().result
        val hasResult = value ?: false
        if (!hasResult) throw FailureException()
        return hasResult
    }
}
