/*
 * Sends a fixed radar safe-height value to the flight controller when its firmware is new enough.
 * deploy reads the session, endpoint and aircraft from the UploadContext and looks up the
 * flight-controller module. It skips the step silently if that module is absent, and skips it with
 * a log message if the firmware is older than 1.82.206. The command goes out with retry(3), and a
 * missing reply or a result field other than 1 counts as failure.
 */
package com.ralranix.geomatics.survey.utils.route.deploy

import com.ralranix.agri.common.device.Version
import com.ralranix.agri.operation.session.exception.CommandException
import com.ralranix.agri.operation.session.exception.CommandTimeoutException
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.FCRadarSafeHeight
import com.ralranix.geomatics.cloud.exception.FailureException
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.model.constant.ModuleType
import com.ralranix.geomatics.survey.model.exception.UploadException
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.survey.utils.route.LogMessageEvent
import com.ralranix.geomatics.survey.utils.route.UploadContext

class SafeHeightUploadPart : BaseDeployer() {

    /**
     * One code for each of the three exception types caught in deploy.
     */
    private val CODE_SAFEHEIGHT_FAIL = 9001
    private val CODE_SAFEHEIGHT_TIMEOUT = 9002
    private val CODE_SAFEHEIGHT_ERROR = 9003

    override fun preDeploy(uc: UploadContext) {
        uc.publishProgress(Res.getString(R.string.route_upload_progress_sonar))
    }

    override fun deploy(uc: UploadContext) {

        // These NullPointerExceptions are thrown before the try block, so they reach the caller
        // unwrapped.
        val session = uc.session ?: throw NullPointerException("session is null")
        val endpoint = uc.endPoint ?: throw NullPointerException("endpoint is null")
        val uav = uc.uav ?: throw NullPointerException("uav is null")

        val info = uav.moduleManager.find(ModuleType.FC) ?: return

        // Version.toLong turns the dotted version into a number that can be compared with
        // firmwareVersion.
        if (info.firmwareVersion < Version.toLong("1.82.206")) {
            uc.publishProgress(LogMessageEvent("飞控固件版本低于1.82.206，不上传定高保护高度"))
            return
        }

        try {
            val cmd = CommandManager.fcCommand
                .setRadarSafeHeight(FCRadarSafeHeight.Param(10000))
            val result = session.call(cmd).setTo(endpoint).retry(3).execute().result
            // This progress message is published whether or not the result is a success.
            uc.publishProgress("上传定高保护高度")
            if (result == null || result.result != 1) {
                throw FailureException()
            }
        } catch (e: FailureException) {
            throw UploadException("上传定高保护失败").code(CODE_SAFEHEIGHT_FAIL)
        } catch (e: CommandException) {
            throw UploadException("上传定高保护出错").code(CODE_SAFEHEIGHT_ERROR)
        } catch (e: CommandTimeoutException) {
            throw UploadException("上传定高保护超时").code(CODE_SAFEHEIGHT_TIMEOUT)
        }
    }
}
