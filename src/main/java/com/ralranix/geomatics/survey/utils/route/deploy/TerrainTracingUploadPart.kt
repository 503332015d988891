/*
 * Sends sonar switch flags to the flight controller for routes that have sonar enabled. deploy
 * reads the route, session and endpoint from the UploadContext and returns without sending
 * anything when sonarEnabled is false. Otherwise it maps sonarLevel to a switch value, sends that
 * value once with setSwitches and treats any result other than true as failure. Failures, command
 * errors and timeouts each become an UploadException with its own code and the original exception
 * as its cause.
 */
package com.ralranix.geomatics.survey.utils.route.deploy

import com.ralranix.agri.operation.session.exception.CommandException
import com.ralranix.agri.operation.session.exception.CommandTimeoutException
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.SetSwitchesData
import com.ralranix.geomatics.cloud.exception.FailureException
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.model.exception.UploadException
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.survey.utils.route.UploadContext

import timber.log.Timber

class TerrainTracingUploadPart : BaseDeployer() {
    private var CODE_TERRAIN_UNKNOWN = 0
    /**
     * Codes for the three caught exception types; other exceptions leave deploy unwrapped.
     */
    private val CODE_TERRAIN_FAIL = 1001
    private val CODE_TERRAIN_TIMEOUT = 1002
    private val CODE_TERRAIN_ERROR = 1003

    override fun preDeploy(uc: UploadContext) {
        uc.publishProgress(Res.getString(R.string.route_upload_progress_sonar))
    }

    override fun deploy(uc: UploadContext) {
        // Missing context values throw before the try block, so they are not turned into
        // UploadExceptions.
        val route = uc.route ?: throw NullPointerException("route is null")
        val session = uc.session ?: throw NullPointerException("session is null")
        val endpoint = uc.endPoint ?: throw NullPointerException("endpoint is null")

        val enable = route.sonarEnabled
        if (!enable) {
            return
        }

        val level = route.sonarLevel

        // Switch flags sent to the flight controller for each sonar level
        var flags = 10
        // Levels outside 1 to 4 keep the starting value of 10, the same as level 2, so level 0 or
        // 5 sends 10.
        when (level) {
            1 -> flags = 6
            2 -> flags = 10
            3 -> flags = 18
            4 -> flags = 130
        }

        try {
            Timber.d("flags: $flags")

            val cmd = CommandManager.fcCommand.setSwitches(SetSwitchesData(flags))
            // Unlike the go-home and safe-height steps, this call sets no retry, so one failed
            // attempt ends the step.
            val result = session.call(cmd).setTo(endpoint).execute().result
            uc.publishProgress("")
            // A null result fails this check just as false does.
            if (result != true) {
                throw FailureException()
            }
        } catch (e: FailureException) {
            throw UploadException(
                uc.getString(R.string.route_upload_terrain_fail),
                e
            ).code(CODE_TERRAIN_FAIL)
        } catch (e: CommandException) {
            throw UploadException(
                uc.getString(R.string.route_upload_terrain_fail),
                e
            ).code(CODE_TERRAIN_ERROR)
        } catch (e: CommandTimeoutException) {
            throw UploadException(
                uc.getString(R.string.route_upload_terrain_fail),
                e
            ).code(CODE_TERRAIN_TIMEOUT)
        }
    }
}
