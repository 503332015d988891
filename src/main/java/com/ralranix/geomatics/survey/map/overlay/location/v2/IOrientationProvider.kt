/*
 * Defines a start/stop/destroy contract for a source that reports an angle as raw, filtered and
 * corrected floats.
 */
package com.ralranix.geomatics.survey.map.overlay.location.v2

interface IOrientationProvider {

    fun start(listener: OnOrientationChangedListener): Boolean

    fun stop()

    fun destroy()

    interface OnOrientationChangedListener {
        fun onOrientationChangedListener(rawAngle: Float/*原始数据*/, filterAngle: Float/*滤波后的数据*/, correctedAngle/*校正后的数据*/: Float)
    }
}
