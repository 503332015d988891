/*
 * Uploads the route's return-home settings to the flight controller as one deploy step. preDeploy
 * publishes a progress message. deploy then pulls the route, session, endpoint and aircraft from
 * the UploadContext, picks a home point and hands everything to setHomeConfig. setHomeConfig
 * scales the values into the integer fields of a SetGoHomeConfigData command and sends it. deploy
 * turns any Exception, including a missing context value, into an UploadException whose code tells
 * command failure, command error, timeout or anything else apart.
 */
package com.ralranix.geomatics.survey.utils.route.deploy

import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.exception.CommandException
import com.ralranix.agri.operation.session.exception.CommandTimeoutException
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.SetGoHomeConfigData
import com.ralranix.geomatics.cloud.exception.FailureException
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.model.exception.UploadException
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.survey.utils.route.UploadContext
import com.dorravia.support.geo.ILatLng
import com.dorravia.support.geo.LatLng

class GoHomeUploadPart : BaseDeployer() {
    /**
     * Codes attached to the UploadException thrown by deploy, one for each caught exception type.
     */
    private val CODE_UNKNOWN = 1000
    private val CODE_COMMAND_FAIL = 1001
    private val CODE_COMMAND_TIMEOUT = 1002
    private val CODE_COMMAND_ERROR = 1003


    override fun preDeploy(uc: UploadContext) {
        uc.publishProgress("上传返航配置")
    }

    override fun deploy(uc: UploadContext) {
        try {
            // A missing value throws NullPointerException here; the last catch clause wraps it
            // with CODE_UNKNOWN.
            val route = uc.route ?: throw NullPointerException("route is null")
            val session = uc.session ?: throw NullPointerException("session is null")
            val endpoint = uc.endPoint ?: throw NullPointerException("endpoint is null")
            val uav = uc.uav ?: throw NullPointerException("uav is null")
            val option = route.goHomeOption ?: throw NullPointerException("route gohome option is null")

            // Index 0 means returning to the take-off point (or the current position if none is known)
            val bUseDefaultPoint = option.index == 0
            val height = option.height
            val speed = option.speed
            val sonar = option.isSonarEnabled
            // When the option is not the default one, the option's own homePoint is wrapped in a
            // LatLng.
            val homePoint = if (bUseDefaultPoint)
                route.takeOffPoint?.let { LatLng(it) } ?: LatLng(uav.fcData.latitude, uav.fcData.longitude)
            else
                LatLng(option.homePoint)

            setHomeConfig(session, endpoint, bUseDefaultPoint, homePoint, sonar, height, speed)

        } catch (e: FailureException) {
            throw UploadException(Res.getString(R.string.route_upload_gohome_fail), e)
                .code(CODE_COMMAND_FAIL)
        } catch (e: CommandException) {
            throw UploadException(Res.getString(R.string.route_upload_gohome_fail), e)
                .code(CODE_COMMAND_ERROR)
        } catch (e: CommandTimeoutException) {
            throw UploadException(Res.getString(R.string.route_upload_gohome_fail), e)
                .code(CODE_COMMAND_TIMEOUT)
        } catch (e: Exception) {
            throw UploadException(Res.getString(R.string.route_upload_gohome_fail), e)
                .code(CODE_UNKNOWN)
        }
    }

    private fun setHomeConfig(
        session: ISession,
        endpoint: IEndPoint,
        useDefault: Boolean,
        homePoint: ILatLng,
        sonar: Boolean,
        height: Double,
        speed: Double
    ) {
        val data = SetGoHomeConfigData().apply {
            setFlag(3)
            setTfMode(if (sonar) 2 else 1)
            setHeadMode(3)
            // Speed and height go out in tenths, truncated toward zero: a speed of 5.57 becomes 55
            // and a height of 30.0 becomes 300.
            setSpeed((speed * 10).toInt())
            // Coordinates go out in 1e-7 degree units, so 30.12345678 becomes 301234567; at most
            // 180 degrees gives 1.8e9, which still fits in an Int.
            setLatitude((homePoint.latitude * 1e7).toInt())
            setLongitude((homePoint.longitude * 1e7).toInt())
            setHeight((height * 10).toInt())
            // The same scaled height is written to both height fields.
            setTfHeight((height * 10).toInt())
        }

        val cmd = CommandManager.fcCommand.setGohomeConfig(data)

        // The command is addressed to the given endpoint with retry(5), and only its result value
        // is kept.
        val result = session.call(cmd)
            .retry(5)
            .setTo(endpoint)
            .execute()
            .result

        // A null result counts as a failure just like false, and the FailureException maps to
        // CODE_COMMAND_FAIL in deploy.
        if (result == null || result==false) {
            throw FailureException()
        }
    }
}
