/*
 * Discovers mesh devices by broadcasting DLS find commands in a loop for as long as the task runs.
 * Before the loop starts, it subscribes to find responses on the session. Each reply buffer is
 * parsed into a DiscoveryDevice, logged, and handed to onDeviceFound. When isRunning() turns false
 * the loop ends and the subscription is released.
 */
package com.xa.xdk.device

import android.util.Log
import com.ralranix.agri.common.device.Version
import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.core.SubscribeCallback
import com.ralranix.agri.operation.session.protocol.dls.DLSFindCommand
import com.ralranix.agri.operation.session.protocol.dls.DLSMeshEndPoint
import com.ralranix.agri.operation.session.protocol.dls.model.DiscoveryDevice
import com.ralranix.agri.operation.session.protocol.xlinkhs.MeshAddress
import com.ralranix.agri.operation.session.protocol.xlinkhs.RawBuffer
import com.ralranix.agri.operation.session.util.HexString
import com.ralranix.agri.operation.session.util.MeshManager

class MeshDeviceFinder(val session: ISession, val interval: Long = 1000) : SingleTask<Unit>() {

    var onDeviceFound: ((DiscoveryDevice) -> Unit)? = null

    override fun onTaskRun() {
        log("start")
        // The subscription is made before the first broadcast, so replies to that broadcast can be
        // received.
        var noticeSubscription = session.call(
            DLSFindCommand<RawBuffer>(
                RawBuffer::class.java
            )
        ).subscribe(object : SubscribeCallback<RawBuffer?> {
            override fun onReceived(result: RawBuffer?) {
                result?.buffer?.apply {
                    val device = DiscoveryDevice.from(this)
                    // Only a 4-byte address is formatted as a MeshAddress; an address of any other
                    // length is logged as unknown.
                    val ip = if ((device.address?.size != 0) && device.address.size == 4) MeshAddress(
                        device.address
                    ).toString() else "unknown"
                    val deviceId = HexString.valueOf(device.description.deviceId, "")
                    val fw = Version.toString(device.description.firmwareVersion)
                    val hw = Version.toString(device.description.hardwareVersion)
                    log(
                        "found device: IP=${ip}, ID=${deviceId}, FW=${fw}, HW=${hw}, Desc=${device}"
                    )
                    onDeviceFound?.apply {
                        this.invoke(device)
                    }
                }
            }
        })
        log("subscribe ok")
        while (isRunning()) {
            try {
                // Each broadcast goes to the mesh broadcast address with no retries and with
                // noWait set. The call's own result is not used, because replies are handled by
                // the subscription above.
                session.call(DLSFindCommand<RawBuffer>(RawBuffer::class.java))
                    .setTo(DLSMeshEndPoint(MeshManager.getBroadcastAddress()))
                    .retry(0)
                    .noWait(true)
                    .execute()
                log("send discovery command")
            } catch (exception: Exception) {
                // A failed send is only printed; the loop then sleeps for interval milliseconds
                // and sends again.
                exception.printStackTrace()
            }
            Thread.sleep(interval)
        }
        noticeSubscription.unsubscribe()
        log("unsubscribe ok")
        log("finished")
    }

    fun log(text: String) {
        Log.d("MeshDeviceFinder", text)
    }
}
