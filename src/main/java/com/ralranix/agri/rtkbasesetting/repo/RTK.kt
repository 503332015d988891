/*
 * Process-wide singleton holding shared RTK state: the XRTK API proxy, the session manager that
 * RCDataLooper reads on every pass, the current endpoint, an optional CORS task, the base-station
 * data and the RTCM transfer. Most fields are public vars that callers can replace. The data field
 * can be replaced only through reset, and isBluetoothSession compares the session type with the
 * SESSION constants.
 */
package com.ralranix.agri.rtkbasesetting.repo

import com.xa.kit.widget.xrtk.cors.CorsTask2
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.link.usb.UsbEndPoint
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKProtocol
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKProtocolRetrofit
import com.ralranix.agri.rtkbasesetting.logic.RTCMTransfer
import com.ralranix.agri.rtkbasesetting.model.RtkBaseData
import com.ralranix.agri.rtkbasesetting.util.SessionManager

object RTK {

    val api = XRTKProtocolRetrofit().create(XRTKProtocol::class.java)
    var session = SessionManager()
    var endpoint: IEndPoint = UsbEndPoint("10.0.3.5")
    var corsTask: CorsTask2? = null
    var data: RtkBaseData = RtkBaseData()
        private set

    var rtcmTransfer = RTCMTransfer()

    fun isBluetoothSession(): Boolean = session.type == SESSION_BLUETOOTH

    const val SESSION_UNKNOWN = 0
    const val SESSION_MESH = 1
    const val SESSION_BLUETOOTH = 2

    fun mockData() {
    }

    fun reset() {
        // Anyone still holding the previous RtkBaseData keeps the old instance and must read
        // RTK.data again to see the reset.
        data = RtkBaseData()
    }

    private fun buildMockData() {
        var d = data
        d.stationName = "测试移动基站"
        d.stationId = 0x1000
        d.status.latitude = 23.1234567
        d.status.longitude = 113.1234567
        d.status.altitude = 345.678
        d.status.satellites = 16
        d.status.fixMode = 3
        d.status.diffAge = 6
        d.status.batteryType = 0x10
        d.status.positionAccuracy = 2.34
        d.status.batteryVoltage = 25
    }
}
