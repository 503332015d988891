/*
 * Feeds the device's orientation-sensor heading to the map. After onStart registers this object as
 * a sensor listener, each orientation event stores values[0] as the heading, which getOrientation
 * returns. The provider starts disabled, so events are ignored until setEnable(true). Foreground
 * redraws are limited to one per 1.5 seconds, while the stored heading still updates on every
 * event.
 */
package com.ralranix.agri.map.osmdroid.location

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

import com.ralranix.agri.map.core.IMap

class OrientationProvider(private val map: IMap) : IOrientationProvider, SensorEventListener {
    private var sensorManager: SensorManager? = null
    /**
     * Heading in degrees from the last accepted event; stays 0 until the first enabled event
     * arrives.
     */
    private var orientation = 0f
    private var isEnable = false
    private val sensor: Sensor?

    var start: Long = 0

    init {
        sensorManager = map.view.context.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
        sensor = sensorManager?.getDefaultSensor(Sensor.TYPE_ORIENTATION)
        start = System.currentTimeMillis()
    }

    override fun getOrientation(): Float {
        return orientation
    }

    override fun onStart() {
        sensorManager?.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI)
    }

    override fun onStop() {
        sensorManager?.unregisterListener(this)
    }

    /**
     * OrientationProvider 默认是关闭状态
     * 若使用orientation依赖OrientationProvider，请打开
     */
    override fun isEnable(): Boolean {
        return isEnable
    }

    override fun setEnable(enable: Boolean) {
        isEnable = enable
    }

    // region -------------------------- Overrides ----------------------------

    override fun onSensorChanged(event: SensorEvent?) {
        // Disabling only skips handling here; the listener stays registered until onStop.
        if (!isEnable) {
            return
        }

        if (event?.sensor?.type == Sensor.TYPE_ORIENTATION && event.values != null) {
            orientation = event.values[0]
            // Throttle against the last redraw time. For example, with events 1.0 s and 1.6 s
            // after the previous redraw, the first only stores the heading, and the second redraws
            // and restarts the 1500 ms window.
            if (System.currentTimeMillis() - start > 1500) {
                map.invalidateForeground()
                start = System.currentTimeMillis()
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        // NOOP
    }

    // endregion -------------------------- Overrides ----------------------------
}
