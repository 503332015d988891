/*
 * Holds the latest battery telemetry for one aircraft, copied from a flight-controller
 * BatteryStatus by update(), which scales the raw voltage and state of charge and stamps
 * updateTime. The model property packs series and version into one code, and getModelString() maps
 * that code to a display name, falling back to a localized unknown string.
 */
package com.ralranix.geomatics.survey.model.uav

import com.ralranix.agri.operation.session.protocol.fc.model.BatteryStatus
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.utils.Res

class Battery {
    var moduleStatus: Int = 0
    var batteryType: Int = TYPE_UNKNOWN
    var version: Int = 0
    var series: Int = 0
    var voltage: Float = 0f
    var designCapacity: Long = 0
    var realCapacity: Long = 0
    var status: Long = 0
    var current: Int = 0
    var remainTime: Long = 0
    var cellVoltage = IntArray(12)
    var temperature = IntArray(3)
    var soc = 0f
    var cycleTime: Int = 0
    var moduleVersion: Long = 0
    var updateTime: Long = 0
    var sn: String? = null

    var fcId: String? = null

    companion object {
        const val TYPE_UNKNOWN = 0
        const val TYPE_SMART = 1
        const val TYPE_GENERAL = 2
        const val MODEL_B12710 = 0x0C01
        const val MODEL_B12440 = 0x0C02
        const val MODEL_B12620 = 0x0C03
        const val MODEL_B6360 = 0x0601
        const val MODEL_B12800 = 0x0C04
    }

    val isSmartBattery: Boolean
        get() = batteryType == TYPE_SMART

    // series in the high byte, version in the low byte
    val model: Int
        get() {
            // For example, series 12 and version 2 give 0x0C02, which getModelString() reports as
            // B12440; the split into bytes holds only while version stays below 256.
            return series.shl(8) + version
        }

    /**
     * A null status returns at once, so every field and updateTime keep their previous values;
     * moduleVersion, sn and fcId are never written here.
     */
    fun update(data: BatteryStatus?) {
        if (data == null) {
            return
        }
        moduleStatus = data.moduleStatus
        batteryType = data.batteryType
        version = data.version
        // The raw value is divided by ten, so 504 becomes 50.4.
        voltage = data.voltage / 10.0f
        series = data.series
        designCapacity = data.designCapacity
        realCapacity = data.realCapacity
        status = data.status
        current = data.current
        remainTime = data.remainTime
        // Copies into the fixed 12-slot array, so a source longer than 12 throws
        // IndexOutOfBoundsException, and slots past a shorter source keep their old readings.
        System.arraycopy(data.cellVoltage, 0, cellVoltage, 0, data.cellVoltage.size)
        // Same rule with the 3-slot temperature array.
        System.arraycopy(data.temperature, 0, temperature, 0, data.temperature.size)
        soc = data.soc / 10.0f
        cycleTime = data.cycleTime
        updateTime = System.currentTimeMillis()
    }

    fun getModelString(): String {
        val model = model
        return when (model) {
            MODEL_B6360 -> {
                "B6360"
            }

            MODEL_B12710 -> {
                "B12710"
            }

            MODEL_B12440 -> {
                "B12440"
            }

            MODEL_B12620 -> {
                "B12620"
            }

            MODEL_B12800 -> {
                "B12800"
            }

            // Series 6 and version 2 has no named constant but still maps to a name.
            0x0602 -> {
                "B6130"
            }

            else -> {
                // Any code not listed, including the all-zero default before the first update,
                // shows the localized unknown string.
                Res.getString(R.string.common_unknown)
            }
        }
    }
}
