/*
 * Queries XLink status over the local session and returns it. It throws NullPointerException when
 * there is no session or no reply.
 */
package com.ralranix.geomatics.survey.session.task

import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.other.XLinkStatusResult
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.session.SessionManager
import com.ralranix.geomatics.utils.executor.SimpleTask

class GetXLinkStatusTask(val uav: Uav?) :
    SimpleTask<XLinkStatusResult>() {

    override fun run(): XLinkStatusResult {
        val session = SessionManager.getLocalSession()
        // Unlike the 5-in-1 task, a null UAV does not throw here; the resulting null endpoint is
        // passed to setTo.
        val endPoint = uav?.localEndpoint

        if (session == null) {
            throw NullPointerException()
        }
        val cmd = CommandManager.otherCommand.getXLinkStatus()
        return session.call(cmd).setTo(endPoint).execute().result
            ?: throw NullPointerException()
    }
}
