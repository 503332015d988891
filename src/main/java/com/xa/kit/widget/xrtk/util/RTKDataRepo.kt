/*
 * Holds one shared, process-wide set of link state: the current session, the latest RTK status
 * snapshot, an endpoint and a protocol API built once when the instance is created. Callers reach
 * it through instance or getInstance.
 */
package com.xa.kit.widget.xrtk.util

import com.xa.kit.widget.xrtk.RTKStatus
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.link.usb.UsbEndPoint
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKProtocol
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKProtocolRetrofit

/**
 * 数据缓存器
 */
class RTKDataRepo {
    companion object {
        @JvmField val instance = RTKDataRepo()
        fun getInstance() = instance
    }

    var session: ISession? = null
    var rtkStatusData = RTKStatus()
    var endpoint: IEndPoint = UsbEndPoint("10.0.3.5")
    var api: XRTKProtocol = XRTKProtocolRetrofit().create(XRTKProtocol::class.java)!!
    var ownSN = ""

    /**
     * Replaces only the status snapshot with a fresh one; session, endpoint, api and ownSN keep
     * their values.
     */
    fun reset() {
        rtkStatusData = RTKStatus()
    }
}
