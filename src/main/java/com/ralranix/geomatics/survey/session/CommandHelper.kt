/*
 * Fetches a UAV's module list page by page over the given session and endpoint, turning each
 * reported module into a ModuleInfo and merging them into one list. Each reply's pageCount decides
 * whether another page is requested, and duplicate modules collapse into one entry.
 */
package com.ralranix.geomatics.survey.session

import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.exception.CommandException
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.geomatics.survey.model.uav.ModuleInfo
import timber.log.Timber

object CommandHelper {

    @Throws(CommandException::class)
    fun getUavModules(session: ISession, endPoint: IEndPoint): List<ModuleInfo> {
        // Keyed by id and type, so a module reported twice, on the same or a later page, keeps
        // only its last copy.
        val map = HashMap<String, ModuleInfo>()
        var pageIndex = 0
        var pageCount = 0
        do {
            Timber.d("get module pageIndex=$pageIndex, pageCount=$pageCount")
            val result =
                session.call(CommandManager.fcCommand.getModules(pageIndex)).setTo(endPoint)
                    .retry(3).execute()
            // A missing result on any page returns an empty list and drops modules already
            // gathered from earlier pages.
            val modulePage = result.result ?: return emptyList()

            modulePage.modules.forEach {
                val moduleInfo = ModuleInfo()
                moduleInfo.setId(it.id)
                moduleInfo.port = it.port
                moduleInfo.type = it.type
                moduleInfo.firmwareVersion = it.firmwareVersion
                moduleInfo.hardwareVersion = it.hardwareVersion
                moduleInfo.status = it.status
                val key = "${moduleInfo.id}_${moduleInfo.type}"
                map[key] = moduleInfo
                Timber.d("add module: $moduleInfo")
            }
            pageCount = modulePage.pageCount
            pageIndex++
        } while (pageIndex < pageCount && pageCount > 0 && pageCount <= 10)
        // The list follows HashMap iteration order, not page order.
        val list = arrayListOf<ModuleInfo>()
        for (moduleInfo in map) {
            list.add(moduleInfo.value)
        }
        return list
    }

}
