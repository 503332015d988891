/*
 * Maps an UploadException to one entry of a fixed troubleshooting table that is built when the
 * object initializes. getSolutionIndex first matches the exception's cause type to entries 0 to 4,
 * then compares the exception's numeric code with the entry codes, and otherwise falls back to
 * entry 3. getSolution returns the entry at that index. The hardcoded indices depend on the order
 * in which init adds entries, so inserting or reordering entries changes which solution each
 * failure gets.
 */
package com.ralranix.geomatics.survey.model.exception

import com.ralranix.agri.operation.session.exception.CommandException
import com.ralranix.agri.operation.session.exception.CommandTimeoutException
import com.ralranix.geomatics.cloud.exception.FailureException
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.guideandhelper.exceptionhelper.handler.IExceptionHandler
import com.ralranix.guideandhelper.exceptionhelper.model.Solution
import java.util.LinkedList

object UploadExceptionHandler : IExceptionHandler {

    /**
     * Positions are fixed by getSolutionIndex: 0 is timeout, 1 is failure, 2 is command error, 3
     * is the unknown fallback and 4 is validation.
     */
    override var solutionList: ArrayList<Solution> = ArrayList()

    init {
        val causes1 = LinkedList<String>()
        causes1.add("请重新连接背夹和飞机，重试上传。")
        solutionList.add(Solution(Res.getString(R.string.surveymain_operate_failed), "", UploadException.ROUTE_UPLOAD_CAUSE_TIMEOUT, causes1))

        val causes2 = LinkedList<String>()
        causes2.add("未找到解決方法。")
        solutionList.add(Solution(Res.getString(R.string.surveymain_operate_failed), "", UploadException.ROUTE_UPLOAD_CAUSE_FAIL, causes2))

        val causes3 = LinkedList<String>()
        causes3.add("未找到解決方法。")
        solutionList.add(Solution(Res.getString(R.string.surveymain_operate_failed), "", UploadException.ROUTE_UPLOAD_CAUSE_ERROR, causes3))

        val causes4 = LinkedList<String>()
        causes4.add("未找到解決方法。")
        solutionList.add(Solution(Res.getString(R.string.surveymain_operate_failed), "", UploadException.ROUTE_UPLOAD_CAUSE_ERROR_UNKNOWN, causes4))

        val causes5 = LinkedList<String>()
        causes5.add("可能是因为升级了P系列的飞控固件，提供飞控ID，联系测试部门制作飞控固件升级包，升级飞控固件。")
        // From here on, entries carry their UploadException code as a string so the code loop can
        // find them, while the first four pass an empty code.
        solutionList.add(Solution(UploadException.ROUTE_UPLOAD_ERROR_WAYPOINT_FAIL, UploadException.CODE_WAYPOINT_VALIDATE_FAIL.toString(), "纬度校验错/经度校验错", causes5))

        val causes6 = LinkedList<String>()
        causes6.add("若相机固件版本为6.0.13，需要APP版本1.0.14或以上。")
        solutionList.add(Solution(UploadException.CAMERA_INTO_ROUTE_FAILED, UploadException.CODE_CAMERA_INTO_ROUTE_FAILED.toString(), "", causes6))

        val causes9 = LinkedList<String>()
        causes9.add("请校验飞控固件版本。")
        solutionList.add(Solution(UploadException.UPLOAD_SURVEY_SETTING_FAILED, UploadException.CODE_UPLOAD_SURVEY_SETTING_FAILED.toString(), "", causes9))

        val causes10 = LinkedList<String>()
        causes10.add("请校验飞控固件版本。")
        solutionList.add(Solution(UploadException.LOTS_OF_BOUNDARY_POINTS, UploadException.CODE_LOTS_OF_BOUNDARY_POINTS.toString(), "", causes10))
    }

    override fun getSolutionIndex(e: Exception): Int {
        // Any exception other than UploadException throws ClassCastException here.
        val e1 = e as UploadException
        // Cause checks run before the code lookup, so a matching cause type wins even when a code
        // was also set.
        if (e1.cause is CommandTimeoutException) {
            return 0
        } else if (e1.cause is FailureException) {
            return 1
        } else if (e1.cause is CommandException) {
            return 2
        } else if (e1.cause is ValidateException) {
            val message = e1.cause!!.message
            // contains is a substring test on entry 4's cause text, so a message equal to either
            // side of its slash matches. An empty or unmatched message falls through to the code
            // loop.
            if (message != null && message.isNotEmpty() && solutionList[4].cause.contains(e1.cause!!.message!!)) {
                return 4
            }
        }
        // Codes are compared as strings, so an exception coded CODE_LOTS_OF_BOUNDARY_POINTS
        // returns index 7, and an unset code 0 finds nothing among the listed codes.
        for ((i, solution) in solutionList.withIndex()) {
            if (e1.code.toString() == solution.code) {
                return i
            }
        }
        // When no cause or code matches, the result is the unknown-error entry.
        return 3
    }

    override fun getSolution(e: Exception): Solution {
        return solutionList[getSolutionIndex(e)]
    }
}
