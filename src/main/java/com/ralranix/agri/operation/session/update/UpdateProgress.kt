package com.ralranix.agri.operation.session.update

class UpdateProgress {

    var totalSize: Long = 0

    var finishSize: Long = 0

    var startTime: Long = 0
    /**
     * The multiply uses Long before the divide, e.g. 50 of 200 bytes gives 25; with no total size
     * it gives 0.
     */
    val percent: Int
        get() = if (totalSize == 0L) {
            0
        } else {
            (finishSize * 100 / totalSize).toInt()
        }

    val timeUsed: Long
        get() = System.currentTimeMillis() - startTime

    var speedCounter: Long = 0
    var speedStart: Long = 0
    private var lastSpeed: Long = 0

    /**
     * Bytes add up over windows longer than 3000 ms; e.g. 600000 bytes over 3000 ms gives 200000
     * per second. With speedStart at 0, the first call closes a huge window, so the first speed is
     * near 0.
     */
    fun sampleSpeed(value: Int) {
        speedCounter += value

        if (System.currentTimeMillis() - speedStart > 3000) {
            val diff =
                (System.currentTimeMillis() - speedStart)
            // diff is always above 3000 here, so the zero guard never fires.
            lastSpeed = if (diff == 0L) 0 else (speedCounter.toDouble() * 1000 / diff).toLong()
            speedCounter = 0
            speedStart = System.currentTimeMillis()
        }
    }

    fun getSpeed(): Long {
        return lastSpeed
    }

    fun reset() {
        totalSize = 0
        finishSize = 0
        speedCounter = 0
        speedStart = 0
        startTime = 0
        lastSpeed = 0
    }
}
