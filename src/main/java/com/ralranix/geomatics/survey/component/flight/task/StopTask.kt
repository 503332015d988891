/*
 * Sends a stop flight command to a UAV, using the local session and endpoint when link 1 is online
 * and the remote ones otherwise, and returns 1 or 2 to report which. A missing session or endpoint
 * throws NullPointerException, and a response other than true throws FailureException.
 */
package com.ralranix.geomatics.survey.component.flight.task

import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.geomatics.cloud.exception.FailureException
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.session.SessionManager
import com.ralranix.geomatics.utils.executor.SimpleTask

class StopTask(private val uav: Uav) : SimpleTask<Int>() {

    override fun run(): Int {
        var mode = 1
        val _timeout: Long
        val _end_point: IEndPoint
        val _session: ISession
        if (uav.getLinkStatus(1).isOnLine()) {
            _timeout = 300
            _session = SessionManager.getLocalSession() ?: throw NullPointerException("local session is null")
            _end_point = uav.localEndpoint ?: throw NullPointerException("local endpoint is null")
        } else {
            mode = 2
            _timeout = 2000
            _session = SessionManager.getRemoteSession() ?: throw NullPointerException("remote session is null")
            _end_point = uav.remoteEndpoint ?: throw NullPointerException("remote endpoint is null")
        }

        val command = CommandManager.fcCommand.setFlight(6, 0)
        // Sets retry to 2 here, where the go-home and landing tasks set 5; the timeout is 300
        // locally and 2000 remotely.
        val response = _session.call(command).setTo(_end_point).retry(2).timeout(_timeout).execute()
        if (response.getResult() != true)
            throw FailureException()
        return mode
    }
}
