/*
 * Commands a UAV to return home, first trying to send the home point, speed and height from the
 * option when the UAV's task status is below 2. Callers set the option and the UAV through the
 * chaining setters, then run uses the local session and endpoint when link 1 is online, otherwise
 * the remote pair. The returned mode reports the path used: 1 for local, 2 for remote.
 */
package com.ralranix.geomatics.survey.component.flight.task

import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.SetGoHomeConfigData
import com.ralranix.geomatics.cloud.exception.FailureException
import com.ralranix.geomatics.repository.model.route.IGoHomeOption
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.session.SessionManager
import com.ralranix.geomatics.utils.executor.SimpleTask

class GoHomeTask : SimpleTask<Int>() {
    var option: IGoHomeOption? = null
        private set
    var uav: Uav? = null
        private set

    /**
     * Returns this so the setters can be chained; run throws NullPointerException if either value
     * is still unset.
     */
    fun setOption(option: IGoHomeOption): GoHomeTask {
        this.option = option
        return this
    }

    fun setUav(uav: Uav): GoHomeTask {
        this.uav = uav
        return this
    }

    override fun run(): Int {
        val _go_home_option = option ?: throw NullPointerException("GoHomeOption is null")
        val _uav = uav ?: throw NullPointerException("Uav is null")
        var mode = 1
        val _timeout: Long
        val _session: ISession
        val _end_point: IEndPoint

        // A missing local session or endpoint throws instead of falling back to the remote path,
        // and the remote path uses a timeout of 3000 instead of 200.
        if (_uav.getLinkStatus(1).isOnLine()) {
            _timeout = 200
            mode = 1
            _session = SessionManager.getLocalSession() ?: throw NullPointerException("local session is null")
            _end_point = _uav.localEndpoint ?: throw NullPointerException("local endpoint is null")
        } else {
            _timeout = 3000
            mode = 2
            _session = SessionManager.getRemoteSession() ?: throw NullPointerException("remote session is null")
            _end_point = _uav.remoteEndpoint ?: throw NullPointerException("remote endpoint is null")
        }

        // Once taskData.status reaches 2, configuration is skipped and only the go-home command
        // below is sent.
        if (_uav.taskData.status < 2)
            try {
                // Coordinates are scaled by 1E7, and speed and height by 10, then truncated by
                // toInt: latitude 30.123456789 becomes 301234567, and height 12.34 becomes 123.
                // The same height fills both height and tfHeight.
                val command = CommandManager.fcCommand
                        .setGohomeConfig(
                                SetGoHomeConfigData().setFlag(3)
                                        .setTfMode(
                                                if (_go_home_option.isSonarEnabled)
                                                    2
                                                else
                                                    1
                                        )
                                        .setHeadMode(3)
                                        .setLatitude((_go_home_option.homePoint.latitude * 1E7).toInt())
                                        .setLongitude((_go_home_option.homePoint.longitude * 1E7).toInt())
                                        .setSpeed((_go_home_option.speed * 10.0).toInt())
                                        .setHeight((_go_home_option.height * 10.0).toInt())
                                        .setTfHeight((_go_home_option.height * 10.0).toInt())
                        )

                val response = _session.call(command)
                        .setTo(_end_point)
                        .retry(5)
                        .timeout(_timeout.toLong())
                        .execute()
                // The handler below catches this FailureException, so a rejected configuration
                // does not stop the task.
                if (response.getResult() != true)
                    throw FailureException()
            } catch (ignore: Exception) {
                // the go-home configuration is best effort; the go-home command is sent regardless
            }

        val command = CommandManager.fcCommand.setFlight(3, 0)
        val response = _session.call(command).setTo(_end_point).retry(5).timeout(_timeout).execute()
        // Unlike the configuration call, a result other than true here reaches the task's caller.
        if (response.getResult() != true)
            throw FailureException()
        return mode
    }

}
