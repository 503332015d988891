package com.ralranix.geo.xstation.device

import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.link.usb.UsbEndPoint
import com.ralranix.agri.operation.session.protocol.xstation.XStationCommand
import com.ralranix.agri.operation.session.protocol.xstation.XStationCommandApi
import com.ralranix.agri.operation.session.protocol.xstation.XStationCommandFactory
import com.ralranix.agri.operation.session.rover.ProtocolRetrofit as XStationProtocolRetrofit
import com.ralranix.agri.operation.session.protocol.xstation.model.XStationDeviceInfo
import com.ralranix.agri.operation.session.protocol.xstation.model.XStationDeviceStatus
import com.ralranix.agri.operation.session.protocol.xstation.model.XStationWirelessStatus
import com.ralranix.agri.operation.session.rover.ICommandFactory
import com.ralranix.geo.xstation.device.model.DeviceDataRepo
import com.ralranix.geo.xstation.device.model.XStationStatus
import java.util.HashMap

/**
 * Polls the XStation over one session on a background task, refreshing the shared status in
 * DeviceDataRepo until stopped or the session closes.
 */
class XStationDataLooper(private val session:ISession) {

    private var task:SingleTask<*>? = null
    private var started = false

    private val updateTime = UpdateTimeChecker()

    /**
     * Throttles actions by id: the action runs only if more than the given milliseconds have
     * passed since it last ran for that id.
     */
    class UpdateTimeChecker {

        private val lastTimeHash= HashMap<Int,Long>()

        fun check(id:Int,timeout:Long,func:()->Unit) {
            // An id never seen counts as last run at 0, so the first check always runs the action.
            val lastTime= lastTimeHash[id]?:0
            if (System.currentTimeMillis() - lastTime > timeout) {
                func.invoke()
                // The time is stored after the action returns, so a slow call pushes the next run
                // later; the interval is measured from completion, not start.
                lastTimeHash[id] = System.currentTimeMillis()
            }
        }

    }


    fun start()
    {
        task = Task.singleTask {
            started = true
            // This loop only sleeps inside the calls, so between due checks it spins; each round
            // re-reads the repo status object.
            while (started && session.isOpened)
            {
                val xstationStatus = DeviceDataRepo.instance.xstationStatusData

                updateTime.check(1,500) {
                    updateXStationDeviceInfo(session, xstationStatus, 0)
                }
                // Each call can block up to the request timeout, so started is re-checked between
                // calls to let stop() end the loop without running the remaining requests.
                if(!started)
                {
                    return@singleTask
                }
                updateTime.check(2,1200) {
                    updateXStationStatus(session,xstationStatus, 0)
                }

                if(!started)
                {
                    return@singleTask
                }
                updateTime.check(3,1400) {
                    updateXStationWirelessStatus(session, xstationStatus, 0)
                }

                if(!started)
                {
                    return@singleTask
                }
            }

        }.apply {
            start()
        }
    }

    fun stop()
    {
        // Clearing the flag first ends the loop at its next check even if cancel does not
        // interrupt a blocking call.
        started = false
        task?.let {
            if (it.isRunning)
            {
                task?.cancel()
            }
        }
    }

    companion object {

        private val xStationProtocolRetrofit = XStationProtocolRetrofit.Builder()
                .addCommandFactory(XStationCommand::class.java, XStationCommandFactory() as ICommandFactory)
                .build()

        val api = xStationProtocolRetrofit.create(XStationCommandApi::class.java)

        private const val timeout = 1000L

        /**
         * Shared by every call in this object; setDevice replaces it with the selected device's
         * address.
         */
        var endpoint: IEndPoint = UsbEndPoint("10.0.3.5")

        /**
         * Copies the reply into the existing deviceInfo object in place instead of replacing it,
         * so holders of that object see the new values.
         */
        fun updateXStationDeviceInfo(session: ISession, xStationStatus: XStationStatus,retry:Int) {
            try
            {
                val result = session.call(api.getDeviceInfo(XStationDeviceInfo()))
                        .setTo(endpoint)
                        .timeout(timeout)
                        .retry(retry)
                        .asyncCall().execute().result
                val deviceInfo = xStationStatus.deviceInfo
                deviceInfo.let {
                    it.name = result.data.name
                    it.deviceId = result.data.deviceId
                    it.sn = result.data.sn
                    it.type = result.data.type
                    it.systemVersion = result.data.systemVersion
                    it.firmwareVer = result.data.firmwareVer
                    it.hardwareVer = result.data.hardwareVer
                    it.updateTime = result.data.updateTime
                    it.cameraParasVer = result.data.cameraParasVer
                    it.cameraParasVerName = result.data.cameraParasVerName
                }

                // Every request outcome nudges deviceConnectStatus: success raises it and failure
                // lowers it.
                updateRTKStatus(true)
            }catch (ex:Exception)
            {
                ex.printStackTrace()
                updateRTKStatus(false)
            }

        }

        fun updateXStationWirelessStatus(session: ISession, xStationStatus: XStationStatus,retry:Int) {
            try {
                val result = session.call(api.getXStationWirelessStatus(XStationWirelessStatus()))
                        .setTo(endpoint)
                        .timeout(timeout)
                        .retry(retry)
                        .asyncCall().execute().result

                val deviceStatus = xStationStatus.wirelessStatus
                // A missing data payload clears the cached wireless status instead of keeping
                // stale values.
                result.data?.let {
                    deviceStatus.channel = it.channel
                    deviceStatus.description = it.description
                    deviceStatus.guid = it.guid
                    deviceStatus.mac = it.mac
                    deviceStatus.name = it.name
                    deviceStatus.password = it.password
                    deviceStatus.signal = it.signal
                    deviceStatus.status = it.status
                    deviceStatus.ssid = it.ssid
                } ?: let {
                    xStationStatus.wirelessStatus.reset()
                }

                updateRTKStatus(true)
            }catch (ex:Exception)
            {
                ex.printStackTrace()
                updateRTKStatus(false)
            }

        }

        fun updateXStationStatus(session: ISession, xStationStatus: XStationStatus, retry:Int) {

            try
            {
                val result = session.call(api.getXStationStatus(XStationDeviceStatus()))
                        .setTo(endpoint)
                        .timeout(timeout)
                        .retry(retry)
                        .asyncCall().execute().result

                val deviceStatus = xStationStatus.deviceStatus
                deviceStatus.usedSpace = result.data.usedSpace
                deviceStatus.dirQuantity = result.data.dirQuantity
                deviceStatus.fileQuantity = result.data.fileQuantity
                deviceStatus.freeSpace = result.data.freeSpace
                deviceStatus.lastModify = result.data.lastModify
                deviceStatus.totalSpace = result.data.totalSpace

                updateRTKStatus(true)
            }catch (ex:Exception)
            {
                ex.printStackTrace()
                updateRTKStatus(false)
            }

        }

        /**
         * Keeps deviceConnectStatus as a score in steps of 5. From 0 with steps of 5 it stays
         * between 0 and 30, for example 25 goes to 30 and then stops rising. At 30, six failures
         * in a row bring it back to 0.
         */
        private fun updateRTKStatus(isPositive:Boolean)
        {
            val source = DeviceDataRepo.instance.xstationStatusData

            if(isPositive)
            {
                if(source.deviceConnectStatus <= 25)
                    source.deviceConnectStatus += 5
            }else
            {
                if(source.deviceConnectStatus > 0)
                    source.deviceConnectStatus -= 5
            }

        }
    }
}
