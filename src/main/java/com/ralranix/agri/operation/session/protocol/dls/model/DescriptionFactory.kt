/*
 * Selects the Description subclass for a DLSPack device-type code and fills it from the buffer, so
 * callers get a typed, already-parsed description.
 */
package com.ralranix.agri.operation.session.protocol.dls.model

import com.ralranix.agri.operation.session.protocol.dls.DLSPack

class DescriptionFactory {

    companion object {
        fun create(deviceType: Int, buffer: ByteArray): Description {
            // Both UAV types share one parser; the remaining codes, including DEVICE_TYPE_RC and
            // DEVICE_TYPE_ALL, fall through to the base Description.
            return when (deviceType) {
                DLSPack.DEVICE_TYPE_UAV_C, DLSPack.DEVICE_TYPE_UAV_P -> PSeriesUavDescription().apply { setBuffer(buffer) }
                DLSPack.DEVICE_TYPE_RTK -> RTKDescription().apply { setBuffer(buffer) }
                DLSPack.DEVICE_TYPE_XSTATION -> XStationDescription().apply { setBuffer(buffer) }
                DLSPack.DEVICE_TYPE_WG1 -> WG1Description().apply { setBuffer(buffer) }
                else -> return Description().apply { setBuffer(buffer) }
            }
        }
    }
}
