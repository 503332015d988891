/*
 * Sends a landing flight command to a UAV, using the local session when link 1 is online and the
 * remote session otherwise, and returns 1 or 2 to report which path was used. The UAV must be set
 * through the chaining setter before run, or run throws NullPointerException.
 */
package com.ralranix.geomatics.survey.component.flight.task

import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.geomatics.cloud.exception.FailureException
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.session.SessionManager
import com.ralranix.geomatics.utils.executor.SimpleTask

class LandingTask : SimpleTask<Int>() {

    var uav: Uav? = null
        private set

    fun setUav(uav: Uav): LandingTask {
        this.uav = uav
        return this
    }

    override fun run(): Int {
        val _uav = uav ?: throw NullPointerException("uav is null")
        // Stays 1 on the local path; only the remote branch changes it.
        var mode = 1
        val _timeout: Long
        val _session: ISession
        val _end_point: IEndPoint

        if (_uav.getLinkStatus(1).isOnLine()) {
            _timeout = 200
            _session = SessionManager.getLocalSession() ?: throw NullPointerException("local session is null")
            _end_point = _uav.localEndpoint ?: throw NullPointerException("local endpoint is null")
        } else {
            _timeout = 2000
            mode = 2
            _session = SessionManager.getRemoteSession() ?: throw NullPointerException("remote session is null")
            _end_point = _uav.remoteEndpoint ?: throw NullPointerException("remote endpoint is null")
        }

        val command = CommandManager.fcCommand.setFlight(2, 0)
        // Sets retry to 5, and any result other than true becomes a FailureException for the
        // caller.
        val response = _session.call(command).setTo(_end_point).timeout(_timeout).retry(5).execute()
        if (response.getResult() != true)
            throw FailureException()
        return mode
    }
}
