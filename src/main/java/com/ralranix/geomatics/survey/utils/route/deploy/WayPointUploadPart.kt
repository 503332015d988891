/*
 * Uploads each waypoint of the route to the aircraft one at a time and reads each one back to
 * check it. deploy collects the route's points and calls sendPoint with a start index of 0. For
 * each point, sendPoint assigns its index, writes it with CommandUtil.setWayPoint, waits, reads it
 * back with getWayPoint and compares the two in validate before publishing progress. Cancellation
 * stops the loop quietly. Any failure ends the upload with an UploadException whose code tells
 * write failure, command error, timeout, validation mismatch or an unknown error apart.
 */
package com.ralranix.geomatics.survey.utils.route.deploy

import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.exception.CommandException
import com.ralranix.agri.operation.session.exception.CommandTimeoutException
import com.ralranix.geomatics.cloud.exception.FailureException
import com.ralranix.geomatics.repository.model.route.WayPoint
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.model.exception.UploadException
import com.ralranix.geomatics.survey.model.exception.ValidateException
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.survey.utils.route.ProgressMessageEvent
import com.ralranix.geomatics.survey.utils.route.UploadContext
import com.ralranix.geomatics.utils.sp.SettingHelper

import timber.log.Timber

class WayPointUploadPart : BaseDeployer() {
    /**
     * Code given to any exception that no more specific clause handles.
     */
    private var CODE_WAYPOINT_UNKNOWN = 0

    override fun deploy(uc: UploadContext) {
        val route = uc.route ?: throw NullPointerException("route is null")
        val session = uc.session ?: throw NullPointerException("session is null")
        val endpoint = uc.endPoint ?: throw NullPointerException("endpoint is null")
        val points = route.getAllPoints()
        // This offset is added to each point's list position to give its index, so numbering
        // starts at 0.
        var startIndex = 0

        sendPoint(uc, session, endpoint, points, startIndex)
    }

    private fun sendPoint(
        uc: UploadContext,
        session: ISession,
        endpoint: IEndPoint,
        waypoints: List<WayPoint>,
        startIndex: Int
    ) {
        val size = waypoints.size
        try {
            var progress = 0
            // An empty list sends nothing and publishes no progress.
            for (index in 0 until size) {
                // Checked before each point, so cancelling returns without an error after the
                // points already sent.
                if (uc.isCancelled) {
                    return
                }
                val waypoint = waypoints[index]
                // The index is stored in the WayPoint object itself, so the route's points carry
                // the assigned numbers afterwards.
                waypoint.index = startIndex + index
                try {
                    // The last argument is 1 normally and 0 when the emulator setting is on.
                    val result = CommandUtil.setWayPoint(
                        session,
                        endpoint,
                        waypoint.index,
                        waypoint,
                        if (!SettingHelper.getAPPEmulatorEnable()) 1 else 0
                    )
                    if (!result) {
                        throw FailureException()
                    }
                } catch (e: FailureException) {
                    throw error(UploadException.CODE_WAYPOINT_SET_FAIL, e)
                } catch (e: CommandException) {
                    throw error(UploadException.CODE_WAYPOINT_SET_ERROR, e)
                } catch (e: CommandTimeoutException) {
                    throw error(UploadException.CODE_WAYPOINT_SET_TIMEOUT, e)
                }

                Timber.d("deploy wp: $waypoint")
                // The 5 ms pauses sit between the write, the read-back and the next point; an
                // InterruptedException from sleep falls to the generic catch and gets the unknown
                // code.
                Thread.sleep(5)
                val result =
                    CommandUtil.getWayPoint(session, endpoint, waypoint.index)
                validate(waypoint, result)
                progress++
                publishProgress(uc, progress, size)
                Thread.sleep(5)
            }
        } catch (e: UploadException) {
            throw e
        } catch (e: ValidateException) {
            throw error(UploadException.CODE_WAYPOINT_VALIDATE_FAIL, e)
        } catch (e: Exception) {
            throw error(CODE_WAYPOINT_UNKNOWN, e)
        }
    }

    /**
     * Every waypoint error shares one message constant and differs only in its code and cause.
     */
    private fun error(code: Int, e: Throwable): UploadException {
        return UploadException(UploadException.ROUTE_UPLOAD_ERROR_WAYPOINT_FAIL, e).code(code)
    }

    /**
     * Throws a ValidateException for the first field that differs. Example: a local latitude of
     * 30.12345678 truncates to 301234567, and a returned 30.1234567 rounds to 301234567, so the
     * two match. Heights must differ by less than 0.1 and speeds by less than 0.01.
     */
    @Throws(ValidateException::class)
    private fun validate(local: WayPoint, uav: WayPoint) {
        // The uav's coordinates are rounded, the local ones truncated to 1e-7 degrees
        if (Math.round(uav.latitude * 1e7) != (local.latitude * 1e7).toLong()) {
            throw ValidateException(Res.getString(R.string.route_upload_error_waypoint_1))
        }

        if (Math.round(uav.longitude * 1e7) != (local.longitude * 1e7).toLong()) {
            throw ValidateException(Res.getString(R.string.route_upload_error_waypoint_2))
        }

        if (Math.abs(uav.height - local.height) >= 0.1) {
            throw ValidateException(
                "${Res.getString(R.string.route_upload_error_waypoint_3)}, uav=${uav.height}, local=${local.height}"
            )
        }

        if (Math.abs(uav.speed - local.speed) >= 0.01) {
            throw ValidateException(Res.getString(R.string.route_upload_error_waypoint_4))
        }

        if (uav.head_type != local.head_type) {
            throw ValidateException(Res.getString(R.string.route_upload_error_waypoint_5))
        }

        if (uav.type != local.type) {
            throw ValidateException(Res.getString(R.string.route_upload_error_waypoint_6))
        }

        // Height type is compared only when the emulator setting is off.
        if (!SettingHelper.getAPPEmulatorEnable()) {
            if (uav.height_type != local.height_type) {
                throw ValidateException(Res.getString(R.string.route_upload_error_waypoint_7))
            }
        }
    }

    /**
     * The reported value runs from half the total up to the total, using integer division: with a
     * total of 10, the first point reports 0 + 5 = 5 and the last reports 5 + 5 = 10.
     */
    private fun publishProgress(uc: UploadContext, progress: Int, total: Int) {
        uc.publishProgress(
            ProgressMessageEvent(
                progress / 2 + total / 2,
                total,
                uc.getString(R.string.main_route_uploading),
                "${progress} / $total"
            )
        )
    }

}
