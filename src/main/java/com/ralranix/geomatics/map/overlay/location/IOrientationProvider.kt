/*
 * Contract for a heading source: start registers a listener that gets three angles per update, and
 * its Boolean result reports whether updates began.
 */
package com.ralranix.geomatics.map.overlay.location

interface IOrientationProvider {
    fun start(listener: OnOrientationChangedListener): Boolean

    fun stop()

    fun destroy()

    interface OnOrientationChangedListener {
        fun onOrientationChangedListener(rawAngle: Float, filterAngle: Float, correctedAngle: Float)
    }
}
