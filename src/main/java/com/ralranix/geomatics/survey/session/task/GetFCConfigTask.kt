/*
 * Reads the flight controller configuration from the UAV over the local session, writes it into
 * the UAV's fcConfig and returns that same shared object.
 */
package com.ralranix.geomatics.survey.session.task

import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.FCConfig2Data
import com.ralranix.geomatics.survey.model.uav.FCConfig
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.session.SessionManager
import com.ralranix.geomatics.utils.executor.SimpleTask

class GetFCConfigTask(val uav: Uav) : SimpleTask<FCConfig>() {

    override fun run(): FCConfig {
        val session = SessionManager.getLocalSession() ?: throw NullPointerException()
        val result =
            session.call(CommandManager.fcCommand.getFCConfig2(FCConfig2Data())).setTo(uav.localEndpoint)
                .execute()
        // result.result goes to update without a null check, and localEndpoint is passed to setTo
        // unchecked.
        uav.fcConfig.update(result.result)
        return uav.fcConfig
    }

}
