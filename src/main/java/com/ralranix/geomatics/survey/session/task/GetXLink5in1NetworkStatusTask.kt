/*
 * Queries the 5-in-1 XLink network status over the local session and returns it. It throws
 * NullPointerException when there is no session or no reply.
 */
package com.ralranix.geomatics.survey.session.task

import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.other.XLink5in1NetworkStatusResult
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.session.SessionManager
import com.ralranix.geomatics.utils.executor.SimpleTask

class GetXLink5in1NetworkStatusTask(val uav: Uav?) :
    SimpleTask<XLink5in1NetworkStatusResult>() {

    override fun run(): XLink5in1NetworkStatusResult {
        val session = SessionManager.getLocalSession()
        // A null UAV throws here, before the session check. A null localEndpoint is passed on to
        // setTo unchecked.
        val endPoint = uav!!.localEndpoint

        if (session == null) {
            throw NullPointerException()
        }
        val cmd = CommandManager.otherCommand.getXLink5in1NetworkStatus()
        return session.call(cmd).setTo(endPoint).execute().result
            ?: throw NullPointerException()
    }
}
