/*
 * Fetches a UAV's modules through the local session when the UAV is locally online, and otherwise
 * through the remote session. It stores them in the UAV's module manager and returns them sorted
 * by type.
 */
package com.ralranix.geomatics.survey.session.task

import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.geomatics.survey.model.uav.ModuleInfo
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.session.CommandHelper
import com.ralranix.geomatics.survey.session.SessionManager
import com.ralranix.geomatics.utils.executor.SimpleTask
import java.util.Collections
import timber.log.Timber

class GetUavModulesTask(private val uav: Uav) : SimpleTask<List<ModuleInfo>>() {

    override fun run(): List<ModuleInfo> {
        val session: ISession
        val endPoint: IEndPoint

        // If the chosen path lacks a session or endpoint, the task throws and does not fall back
        // to the other path.
        if (uav.isLocalOnline()) {
            Timber.d("update by local session")
            session = SessionManager.getLocalSession() ?: throw NullPointerException()
            endPoint = uav.localEndpoint ?: throw NullPointerException()
        } else {
            Timber.d("update by remote session")
            session = SessionManager.getRemoteSession() ?: throw NullPointerException()
            endPoint = uav.remoteEndpoint ?: throw NullPointerException()
        }
        val modules = CommandHelper.getUavModules(session, endPoint)

        // update is called before sorting, with the same list object that is sorted below.
        uav.moduleManager.update(modules)

        // Orders modules by ascending type. Collections.sort is stable, so modules of equal type
        // keep the order they came in from CommandHelper.
        Collections.sort(modules, object : Comparator<ModuleInfo> {
            override fun equals(other: Any?): Boolean {
                return false
            }
            override fun compare(o1: ModuleInfo, o2: ModuleInfo): Int {
                if (o1.type > o2.type) {
                    return 1
                } else if (o1.type < o2.type) {
                    return -1
                }
                return 0
            }
        })
        return modules
    }
}
