/*
 * Holds the flight controller's current task state for one drone. update(RouteDataResult) unpacks
 * the IDs, line range, status and current point from the packed taskInfo bytes, while
 * update(RouteRecord) refreshes only the power-on counters. contract and route are read from the
 * database on first access and then cached. status is volatile, so readers on other threads see
 * the latest write.
 */
package com.ralranix.geomatics.survey.model.uav

import com.ralranix.agri.operation.session.protocol.fc.model.RouteDataResult
import com.ralranix.agri.operation.session.protocol.fc.model.RouteRecord
import com.ralranix.agri.operation.session.util.BitConvert
import com.ralranix.geomatics.repository.database.task.PrivateDB
import com.ralranix.geomatics.repository.database.task.entity.ContractEntity
import com.ralranix.geomatics.repository.model.route.Route
import com.ralranix.geomatics.survey.utils.route.RouteUtil

class TaskData {
    var taskId: Long = 0
    var contractId: Long = 0

    // Loaded from the database on first access
    var contract: ContractEntity? = null
        get() {
            // A null query result is not cached, so the database is queried again on the next
            // read.
            if (field == null) {
                field = PrivateDB.getDatabase().contractDao().queryById(contractId)
            }
            return field
        }

    var landId: Long = 0

    var routeId: Long = 0

    var route: Route? = null
        get() {
            // A routeId of 0 or less means there is no route; the getter returns null without
            // touching the cache.
            if (routeId <= 0) return null
            if (field == null) {
                field = RouteUtil.buildFromJson(
                    PrivateDB.getDatabase().routeDao().query(routeId)?.rawData
                )
            }
            return field
        }


    var startLine: Int = 0
    var endLine: Int = 0
    var currentPoint: Int = 0
    var startPoint: Int = 0
    var endPoint: Int = 0
    var routeProgress: Long = 0
    var routeCompletedRequired: Long = 0

    @Volatile
    var status: Int = 0
    var powerOnCount: Long = 0
    var powerOnFlightCount: Int = 0 //在空中上电总次数
    var updateTime: Long = 0

    var trackIndex = -1


    fun update(result: RouteRecord?) {
        if (result != null) {
            powerOnCount = result.PowerOnCount
            powerOnFlightCount = result.PowerOnFlightCount
        }
    }

    fun update(data: RouteDataResult?) {
        if (data != null) {
            // taskInfo layout: bytes 0-3 hold the task, 4-7 the land and 8-11 the route as
            // unsigned 32-bit values; bytes 12-13 and 14-15 hold the unsigned 16-bit line bounds.
            taskId = BitConvert.toU32(data.taskInfo, 0)!!
            landId = BitConvert.toU32(data.taskInfo, 4)!!
            routeId = BitConvert.toU32(data.taskInfo, 8)!!
            startLine = BitConvert.toU16(data.taskInfo, 12)!!
            endLine = BitConvert.toU16(data.taskInfo, 14)!!
            status = data.status
            currentPoint = data.currentPoint
            updateTime = System.currentTimeMillis()
        }
    }
}
