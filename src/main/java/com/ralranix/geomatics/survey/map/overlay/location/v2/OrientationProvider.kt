/*
 * Reads the device heading from the platform orientation sensor and forwards it to one listener.
 * start stores the listener and registers for sensor events at UI rate, and each event's first
 * value is passed on as the corrected angle. stop unregisters and clears the listener. destroy
 * also drops the SensorManager, so later starts return false.
 */
package com.ralranix.geomatics.survey.map.overlay.location.v2

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

class OrientationProvider(context: Context) : IOrientationProvider, SensorEventListener {
    private var mAzimuth: Float = 0f

    private var mSensorManager: SensorManager? =
        context.getSystemService(Context.SENSOR_SERVICE) as SensorManager?

    private var onOrientationChangedListener: IOrientationProvider.OnOrientationChangedListener? =
        null

    override fun start(listener: IOrientationProvider.OnOrientationChangedListener): Boolean {
        this.onOrientationChangedListener = listener
        val sensor: Sensor? = mSensorManager?.getDefaultSensor(Sensor.TYPE_ORIENTATION)
        // Returns false when the service or the orientation sensor is missing, and otherwise the
        // registration result; the listener is stored either way.
        return if (sensor != null && mSensorManager != null) {
            mSensorManager?.registerListener(
                this, sensor,
                SensorManager.SENSOR_DELAY_UI
            ) ?: false
        } else {
            false
        }

    }

    override fun stop() {
        onOrientationChangedListener = null
        mSensorManager?.unregisterListener(this)
    }

    override fun destroy() {
        stop()
        onOrientationChangedListener = null
        mSensorManager = null
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {

    }

    override fun onSensorChanged(event: SensorEvent?) {

        event?.apply {
            if (sensor?.type == Sensor.TYPE_ORIENTATION && values != null) {
                mAzimuth = values[0]
                val f = mAzimuth
                // values[0] is the azimuth in degrees; the raw and filtered slots are sent as 0.
                onOrientationChangedListener?.onOrientationChangedListener(0f, 0f, f)
            }
        }


    }
}
