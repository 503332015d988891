/*
 * Sends a resume flight command that carries resumeParam (default 2) to a UAV. It returns 1 when
 * the command went over the local session because link 1 was online, and 2 when it went over the
 * remote one. A missing session or endpoint on the chosen path throws NullPointerException rather
 * than trying the other path.
 */
package com.ralranix.geomatics.survey.component.flight.task

import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.geomatics.cloud.exception.FailureException
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.session.SessionManager
import com.ralranix.geomatics.utils.executor.SimpleTask

class ResumeTask(private val uav: Uav, private val resumeParam: Int = 2) : SimpleTask<Int>() {
    override fun run(): Int {
        var mode = 1
        val _timeout: Long
        val _session: ISession
        val _end_point: IEndPoint

        if (uav.getLinkStatus(1).isOnLine()) {
            _timeout = 300
            _session = SessionManager.getLocalSession() ?: throw NullPointerException("local session is null")
            _end_point = uav.localEndpoint ?: throw NullPointerException("local endpoint is null")
        } else {
            mode = 2
            _timeout = 3000
            _session = SessionManager.getRemoteSession() ?: throw NullPointerException("remote session is null")
            _end_point = uav.remoteEndpoint ?: throw NullPointerException("remote endpoint is null")
        }

        val command = CommandManager.fcCommand.setFlight(8, resumeParam)
        // Unlike the other flight tasks' calls, this chain sets no retry count; the timeout is 300
        // locally and 3000 remotely.
        val response = _session.call(command).setTo(_end_point).timeout(_timeout).execute()
        if (response.getResult() != true)
            throw FailureException()
        return mode
    }
}
