/*
 * Keeps one shared set of base-station state for the whole process: a protocol API object built
 * once from its Retrofit-based factory, the session manager, the endpoint used to reach the
 * device, and the current station data. The endpoint and session can be swapped by callers, while
 * the data object is only replaced through reset, so callers mutate its fields in place.
 */
package com.ralranix.geomatics.survey.component.more.gnss.cors.repo

import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.link.usb.UsbEndPoint
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKProtocol
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKProtocolRetrofit
import com.ralranix.geomatics.survey.component.more.gnss.cors.RtkBaseData
import com.ralranix.geomatics.survey.session.SessionManager

@Suppress("MemberVisibilityCanBePrivate")
object RTK {

    const val SESSION_UNKNOWN = 0
    const val SESSION_MESH = 1
    const val SESSION_BLUETOOTH = 2

    val api: XRTKProtocol = XRTKProtocolRetrofit().create(XRTKProtocol::class.java)

    var session: SessionManager = SessionManager

    var endpoint: IEndPoint = UsbEndPoint("10.0.3.5")

    /**
     * The setter is private, so only reset can install a new object.
     */
    var data: RtkBaseData = RtkBaseData()
        private set

    /**
     * A fresh object is assigned, so any reference taken earlier keeps the old values.
     */
    fun reset() {
        data = RtkBaseData()
    }

    private fun buildMockData() {
        data.apply {
            stationName = "测试移动基站"
            stationId = 0x1000
            status.apply {
                latitude = 23.1234567
                longitude = 113.1234567
                altitude = 345.678
                satellites = 16
                fixMode = 3
                diffAge = 6
                batteryType = 16
                positionAccuracy = 2.34
                batteryVoltage = 25
            }
        }
    }

    fun mockData() {
    }
}
