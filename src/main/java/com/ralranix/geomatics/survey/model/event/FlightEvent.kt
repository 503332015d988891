/*
 * Reports a change in a UAV's flight state as an integer status taken from the companion
 * constants. The route is nullable, so a status can be sent with no route attached.
 * MAX_FLIGHT_DISTANCE sits in the same companion object as the status codes.
 */
package com.ralranix.geomatics.survey.model.event

import com.ralranix.geomatics.repository.model.route.Route
import com.ralranix.geomatics.survey.model.uav.Uav

class FlightEvent(val status: Int, val uav: Uav, val route: Route?) {
    companion object {
        const val START = 12
        const val PROGRESS = 13//飞行状态
        const val COMPLETED = 15
        const val COMPLETED_GOHOME = 17
        const val OBSTACLE_AVOIDING = 101//开始避障
        const val OBSTACLE_FINISHED = 102//完成避障
        const val OBSTACLE_FAILED = 103//避障失败

        const val MAX_FLIGHT_DISTANCE = 8001
    }
}
