/*
 * Chainable task that makes a UAV take off over the local session, optionally first sending a
 * switch value built from the terrain tracking settings. The setters return the task so they can
 * be chained before run, which reads the fields once. run returns -1 without sending anything when
 * the session or the UAV's local endpoint is missing, and 1 once the commands succeed. Any command
 * failure surfaces as a RuntimeException carrying a localized message.
 */
package com.ralranix.geomatics.survey.session.task

import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.SetSwitchesData
import com.ralranix.geomatics.cloud.exception.FailureException
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.session.SessionManager
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.utils.executor.SimpleTask

class TakeOffTask : SimpleTask<Int>() {

    /**
     * Null until setUav is called; run returns -1 if it is never set.
     */
    private var uav: Uav? = null
    private var terrainTracking = false
    /**
     * Default 2; only read when terrainTracking is true.
     */
    private var terrainTrackingLevel: Int = 2
    private var autoObstacleAvoid = false
    /**
     * When true, run skips the switch command entirely, so terrainTracking and its level have no
     * effect.
     */
    private var takeOffOnly = false

    fun getTerrainTrackingLevel(): Int {
        return terrainTrackingLevel
    }

    fun setTerrainTrackingLevel(level: Int): TakeOffTask {
        terrainTrackingLevel = level
        return this
    }

    fun getUav(): Uav? {
        return uav
    }

    fun setUav(uav: Uav): TakeOffTask {
        this.uav = uav
        return this
    }

    fun isTerrainTracking(): Boolean {
        return terrainTracking
    }

    fun setTerrainTracking(terrainTracking: Boolean): TakeOffTask {
        this.terrainTracking = terrainTracking
        return this
    }

    fun isAutoObstacleAvoid(): Boolean {
        return autoObstacleAvoid
    }

    fun setAutoObstacleAvoid(autoObstacleAvoid: Boolean): TakeOffTask {
        this.autoObstacleAvoid = autoObstacleAvoid
        return this
    }

    fun isTakeOffOnly(): Boolean {
        return takeOffOnly
    }

    fun setTakeOffOnly(takeOffOnly: Boolean): TakeOffTask {
        this.takeOffOnly = takeOffOnly
        return this
    }

    override fun run(): Int {
        val session = SessionManager.getLocalSession()
        val endPoint = uav?.localEndpoint

        if (session == null || endPoint == null) {
            return -1
        }

        // Switches are sent first, so a failure there throws before any takeoff command goes out.
        if (!isTakeOffOnly()) {
            setupTerrainTracking(session, endPoint)
        }
        takeOff(session, endPoint)
        return 1
    }

    private fun takeOff(session: ISession, endPoint: IEndPoint) {
        try {
            // A null reply and a false reply both become FailureException, which the catch below
            // wraps with the takeoff error message.
            val res = session.call(CommandManager.fcCommand.setFlight(1, 0)).setTo(endPoint)
                .retry(5).execute().result
                ?: throw FailureException()
            if (!res) {
                throw FailureException()
            }
        } catch (e: Exception) {
            throw RuntimeException(Res.getString(R.string.uav_op_takeoff_error3), e)
        }
    }

    /**
     * Sends 0 when terrain tracking is off. Example: with tracking on and level 3 it sends 18; a
     * level outside 1 to 4, such as 0 or 7, sends 10, the same as level 2.
     */
    private fun setupTerrainTracking(session: ISession, endPoint: IEndPoint) {
        try {
            // Switch flags derived from the terrain tracking level
            val cmd = CommandManager.fcCommand.setSwitches(
                SetSwitchesData(
                    if (!isTerrainTracking()) 0 else when (getTerrainTrackingLevel()) {
                        1 -> 6
                        2 -> 10
                        3 -> 18
                        4 -> 130
                        else -> 10
                    }
                )
            )
            val res = session.call(cmd).setTo(endPoint).retry(5).execute().result
                ?: throw FailureException()
            if (!res) {
                throw FailureException()
            }
        } catch (e: Exception) {
            // Wraps any failure, including one raised while building the command, using a
            // different message string from takeOff's.
            throw RuntimeException(Res.getString(R.string.uav_op_takeoff_error1), e)
        }
    }
}
