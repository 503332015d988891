/*
 * Keeps one shared status object and one RC object; getInstance and instance both return the same
 * holder.
 */
package com.ralranix.geo.xstation.device.model

import com.ralranix.agri.common.device.rc.RC

class DeviceDataRepo {

    companion object {
        private val singleton = DeviceDataRepo()

        @JvmStatic
        fun getInstance() = singleton

        val instance: DeviceDataRepo
            @JvmName("instance") get() = singleton
    }

    var xstationStatusData = XStationStatus()

    var rc = RC()

    /**
     * Replaces only the status object with a fresh one, and rc keeps its current instance.
     */
    fun reset() {
        xstationStatusData = XStationStatus()
    }
}
