/*
 * Writes and reads single flight-controller waypoints through a session addressed to a given
 * endpoint. Each call builds a command through CommandManager.fcCommand, sends it to the endpoint,
 * and converts the result.
 */
package com.ralranix.geomatics.survey.utils.route.deploy

import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.exception.CommandException
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.SetWayPointData
import com.ralranix.agri.operation.session.protocol.fc.model.WayPointResult
import com.ralranix.geomatics.repository.model.route.WayPoint

object CommandUtil {
    /**
     * 设置航点
     */
    @Throws(CommandException::class)
    fun setWayPoint(session: ISession, endpoint: IEndPoint, index: Int, wp: WayPoint, version: Int): Boolean {
        val data = SetWayPointData(version).apply {
            setIndex(index)
            setLatitude(wp.latitude)
            setLongitude(wp.longitude)
            setHeight(wp.height)
            setSpeed(wp.speed)
            setType(wp.type)
            setHeadType(wp.head_type)
            setHeightType(wp.height_type)
            if (version > 0) {
                setHeading(wp.heading) // 航向角
                setParam0(wp.param0)
                setParam1(wp.param1)
                setParam2(wp.param2)
                setParam3(wp.param3)
                setParam5(wp.workTime)

            }
        }
        // A null result is reported as false, the same as a refused write.
        val result = session.call(CommandManager.fcCommand.setWayPoint(data)).setTo(endpoint)
                .execute().result
        return result ?: false
    }

    @Throws(CommandException::class)
    fun getWayPoint(session: ISession, endpoint: IEndPoint, index: Int): WayPoint {
        val result = session.call(CommandManager.fcCommand.getWayPoint(index)).setTo(endpoint)
                .execute().result
        return if (result != null) {
            WayPoint().apply {
                this.index = index
                this.latitude = result.latitude * 1e-7
                this.longitude = result.longitude * 1e-7
                this.height = result.height * 0.1
                this.speed = result.speed * 0.1
                this.head_type = result.headType
                this.height_type = result.heightType
                this.type = result.type
            }
        } else {
            // When there is no result, a default WayPoint is returned with its index left unset.
            WayPoint()
        }
    }
}
