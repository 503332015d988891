/*
 * Carries the countdown values for one event: remaining time, total time before returning, and
 * device lag.
 */
package com.ralranix.geomatics.survey.utils.route

class CountDownEvent {
    var remainingTime //剩余时间
            = 0
    var totalTime //多少时间后返航
            = 0
    var lag //设备滞后性
            = 0

    constructor(remainingTime: Int, totalTime: Int, lag: Int) {
        this.remainingTime = remainingTime
        this.totalTime = totalTime
        this.lag = lag
    }
}
