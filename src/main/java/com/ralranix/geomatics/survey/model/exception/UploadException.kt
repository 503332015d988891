/*
 * Signals a route upload failure with an integer code, and its companion holds the failure codes
 * and localized cause messages that UploadExceptionHandler matches against. The code starts at 0
 * and is set fluently after construction, as in throw UploadException(msg,
 * cause).code(CODE_WAYPOINT_SET_FAIL). All codes and strings are fixed once, when the companion
 * object first initializes.
 */
package com.ralranix.geomatics.survey.model.exception

import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.guideandhelper.exceptionhelper.exception.BaseExceptionCode

class UploadException : RuntimeException {
    var code: Int = 0
        private set

    constructor(message: String) : super(message)

    constructor(message: String, cause: Throwable) : super(message, cause)

    constructor(cause: Throwable) : super(cause)

    /**
     * Sets the code and returns this same instance, so the call chains onto a constructor inside a
     * throw expression.
     */
    fun code(code: Int): UploadException {
        this.code = code
        return this
    }

    companion object {
        /**
         * Each ++ bumps the shared counter BaseExceptionCode.CODE_UPLOAD_EXCEPTION and takes its
         * new value, so the seven codes run consecutively in declaration order. If the counter is
         * 500 when this companion loads, this gets 501, CODE_WAYPOINT_SET_FAIL gets 502, and so on
         * up to 507 for CODE_LOTS_OF_BOUNDARY_POINTS. Reordering these lines, or bumping the
         * counter elsewhere first, renumbers them.
         */
        val CODE_WAYPOINT_SET_TIMEOUT = ++BaseExceptionCode.CODE_UPLOAD_EXCEPTION
        val ROUTE_UPLOAD_CAUSE_TIMEOUT = Res.getString(R.string.route_upload_cause_timeout)

        val CODE_WAYPOINT_SET_FAIL = ++BaseExceptionCode.CODE_UPLOAD_EXCEPTION
        val ROUTE_UPLOAD_CAUSE_FAIL = Res.getString(R.string.route_upload_cause_fail)

        val CODE_WAYPOINT_SET_ERROR = ++BaseExceptionCode.CODE_UPLOAD_EXCEPTION
        val ROUTE_UPLOAD_CAUSE_ERROR = Res.getString(R.string.route_upload_cause_error)
        val ROUTE_UPLOAD_CAUSE_ERROR_UNKNOWN = Res.getString(R.string.route_upload_cause_error_unknown)

        val CODE_WAYPOINT_VALIDATE_FAIL = ++BaseExceptionCode.CODE_UPLOAD_EXCEPTION
        val ROUTE_UPLOAD_ERROR_WAYPOINT_FAIL = Res.getString(R.string.route_upload_error_waypoint_fail)

        val CODE_CAMERA_INTO_ROUTE_FAILED = ++BaseExceptionCode.CODE_UPLOAD_EXCEPTION
        val CAMERA_INTO_ROUTE_FAILED = Res.getString(R.string.surveymain_camera_into_route_failed)

        val CODE_UPLOAD_SURVEY_SETTING_FAILED = ++BaseExceptionCode.CODE_UPLOAD_EXCEPTION
        val UPLOAD_SURVEY_SETTING_FAILED = Res.getString(R.string.surveymain_upload_survey_setting_failed)

        val CODE_LOTS_OF_BOUNDARY_POINTS = ++BaseExceptionCode.CODE_UPLOAD_EXCEPTION
        val LOTS_OF_BOUNDARY_POINTS = Res.getString(R.string.surveymain_lots_of_boundary_points)
    }
}
