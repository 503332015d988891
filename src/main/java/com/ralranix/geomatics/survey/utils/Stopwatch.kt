/*
 * Measures wall-clock time for debug logs, reporting both the time since start and the time since
 * the last checkpoint.
 */
package com.ralranix.geomatics.survey.utils

import android.util.Log

class Stopwatch {

    private val TAG = "Stopwatch"

    private var startTime = 0L
    private var lastUsedTime = 0L
    private var elapsedTime = 0L

    fun start() {
        startTime = System.currentTimeMillis()
        lastUsedTime = startTime
        elapsedTime = 0L
    }

    fun getTime():Long{
        return (System.currentTimeMillis()-startTime)
    }

    fun notifyTime() {
        lastUsedTime = System.currentTimeMillis()
    }

    /**
     * For example, start at 1000, notifyTime at 1500 and a print at 1800 log used_time=300 and
     * elapsed_time=800; the print then becomes the new checkpoint.
     */
    fun printUsedTime(tag: String, text: String) {
        elapsedTime = (System.currentTimeMillis() - startTime)
        val usedTime = (System.currentTimeMillis() - lastUsedTime)
        lastUsedTime = System.currentTimeMillis()
        Log.d(
            TAG,
            "used_time=$usedTime ms,\telapsed_time=$elapsedTime ms,\t[$tag] $text"
        )
    }
}
