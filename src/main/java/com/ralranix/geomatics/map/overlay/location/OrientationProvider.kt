/*
 * Turns orientation-sensor readings into heading callbacks. start registers this object with
 * SensorManager at UI rate, and onSensorChanged forwards the azimuth. stop unregisters the object
 * and clears the listener. destroy also discards the sensor manager, so any start after it returns
 * false.
 */
package com.ralranix.geomatics.map.overlay.location

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

class OrientationProvider(context: Context) : IOrientationProvider,
    SensorEventListener {
    private var mSensorManager: SensorManager? = null
    private var mAzimuth = 0f
    private var onOrientationChangedListener: IOrientationProvider.OnOrientationChangedListener? = null

    init {
        mSensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
    }

    override fun start(listener: IOrientationProvider.OnOrientationChangedListener): Boolean {
        onOrientationChangedListener = listener
        // Null when the service or the orientation sensor is missing, which makes start return
        // false; the listener has already been stored even then.
        val sensor = mSensorManager?.getDefaultSensor(Sensor.TYPE_ORIENTATION)
        return sensor != null && mSensorManager != null && mSensorManager!!.registerListener(
            this,
            sensor,
            SensorManager.SENSOR_DELAY_UI
        )
    }

    override fun stop() {
        onOrientationChangedListener = null
        if (mSensorManager != null) {
            mSensorManager!!.unregisterListener(this)
        }
    }

    override fun onSensorChanged(event: SensorEvent?) {
        // Ignores null events, events from any other sensor type and events without values.
        if (event == null || event.sensor == null || event.sensor.type != Sensor.TYPE_ORIENTATION || event.values == null) {
            return
        }
        // For the orientation sensor, values[0] is the azimuth in degrees, from 0 to 359.
        mAzimuth = event.values[0]
        // Only the third argument carries data; the raw and filtered slots are always passed as
        // zero.
        onOrientationChangedListener?.onOrientationChangedListener(0f, 0f, mAzimuth)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

    }

    override fun destroy() {
        stop()
        onOrientationChangedListener = null
        mSensorManager = null
    }
}
