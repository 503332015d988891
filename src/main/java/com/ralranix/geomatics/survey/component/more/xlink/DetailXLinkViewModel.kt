/*
 * Creates background tasks for an XLink 5-in-1 link on one UAV: a status query, and a switch that
 * turns one network on or off. The switch task looks up the session and endpoint only when it
 * runs, then sends the command and yields its boolean result.
 */
package com.ralranix.geomatics.survey.component.more.xlink

import android.app.Application
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.other.SetXLink5In1NetworkSwitchData
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.session.SessionManager
import com.ralranix.geomatics.survey.session.task.GetXLink5in1NetworkStatusTask
import com.ralranix.geomatics.ui.base.BaseViewModel
import com.ralranix.geomatics.utils.executor.AbstractTask

class DetailXLinkViewModel(application: Application) : BaseViewModel(application) {
    /**
     * Only constructs the task. Unlike setNetworkEnabled, it is not added to mTask.
     */
    fun refreshNetworkStatus5in1(uav: Uav): GetXLink5in1NetworkStatusTask {
        return GetXLink5in1NetworkStatusTask(uav)
    }

    fun setNetworkEnabled(uav: Uav, network: Int, enabled: Boolean): AbstractTask<Boolean> {
        val task: AbstractTask<Boolean> = object : AbstractTask<Boolean>() {
            override fun run(): Boolean {

                // Both lookups happen inside run. A missing session or endpoint therefore surfaces
                // as a NullPointerException when the task executes, not when it is created.
                val session = SessionManager.getLocalSession()
                    ?: throw NullPointerException("session is null")
                val endpoint = uav.localEndpoint ?: throw NullPointerException("endpoint is null")

                return session.call(
                    CommandManager.otherCommand.setXLink5in1NetworkSwitch(
                        SetXLink5In1NetworkSwitchData(
                            network,
                            enabled
                        )
                    )
                ).setTo(endpoint).execute().result
            }
        }
        mTask.add(task)
        return task
    }
}
