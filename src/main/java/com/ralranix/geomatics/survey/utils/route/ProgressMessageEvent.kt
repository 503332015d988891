/*
 * Progress event holding a step count, total, message and summary; init derives percent, capped at
 * 100 and 0 when total is zero, e.g. 3 of 8 gives 37.5.
 */
package com.ralranix.geomatics.survey.utils.route

class ProgressMessageEvent(progress: Int, total: Int, message: String, summary: String) {
    var progress: Int = 0
    var total: Int = 0
    var message: String
    var summary: String
    var percent: Double = 0.0

    init {
        this.progress = progress
        this.total = total
        this.message = message
        this.summary = summary
        if (total != 0) {
            this.percent = (progress * 100.0 / total).coerceAtMost(100.0)
        } else {
            this.percent = 0.0
        }
    }

    override fun toString(): String {
        return "ProgressMessageEvent(progress=$progress, total=$total, message='$message', summary='$summary', percent=$percent)"
    }


}
