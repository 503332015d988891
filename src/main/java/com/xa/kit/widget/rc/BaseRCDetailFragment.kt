/*
 * Base fragment for a remote-controller detail screen. While resumed, one background timer queries
 * the device over the session and fills rc.xlink with hotspot credentials, mode, channel, mesh
 * address and id, MAC and link IPs, while a second timer posts onUIUpdated to the main thread for
 * subclasses to redraw. session and rc are lateinit, so they must be assigned before onStart and
 * onResume or access throws. Helpers turn numeric codes into display strings, and SetStaInfoTask
 * pushes new station Wi-Fi credentials and waits for the device to answer again.
 */
package com.xa.kit.widget.rc

import android.os.Bundle
import android.os.Handler
import android.util.Log

import androidx.fragment.app.Fragment

import com.xa.xdk.R
import com.xa.xdk.common.Res
import com.ralranix.agri.common.device.rc.RC
import com.ralranix.agri.common.exception.CommonException
import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.common.executor.TimerTask
import com.ralranix.agri.common.impl.KitImpl
import com.ralranix.agri.common.interfaces.IKit
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.link.wifi.WiFiLink
import com.ralranix.agri.operation.session.protocol.xlinkhs.RawBuffer
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSCommand
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSCommands
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSExtCmdGetWiFi
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSExtCmdSetWiFi
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSOnBoardProfile
import com.ralranix.agri.operation.session.session.XLinkProfileUtils

abstract class BaseRCDetailFragment : Fragment() {
    lateinit var session: ISession
    lateinit var rc: RC
    lateinit var kit: IKit
    /**
     * safeUI posts through this handler, which uses the looper of the thread that created the
     * fragment.
     */
    private var handler: Handler = Handler()
    /**
     * Each flag is set after its first successful read so later timer ticks skip that query.
     */
    var hotspotLoaded = false
    var xlinkModeLoaded = false

    /**
     * Every query sits in its own try block so one failing read does not stop the remaining ones
     * on the same tick.
     */
    private var timerTask: TimerTask = Task.timerTask { now -> val task = this
        try {
            Log.d("DEBUG", "get xlink hotspot config")
            if (!hotspotLoaded) {
                // extended command 128 carrying a "get Wi-Fi" payload, sent to the local endpoint
                val command = XLinkHSCommand<XLinkHSExtCmdGetWiFi>(128, XLinkHSExtCmdGetWiFi::class.java)
                command.payload = byteArrayOf(131.toByte(), 132.toByte())
                // Length counts the payload plus two bytes, here 2 + 2 = 4.
                command.length = command.payload.size + 2
                command.address = byteArrayOf()
                val pro = session.call(command).setTo(XLinkEndPoint.local.packageType(2)).retry(1).timeout(200)
                    .execute()
                    .result
                // A null result stores empty strings and still marks the hotspot as loaded; only
                // an exception leaves the flag false for a retry on the next tick.
                rc.xlink.hotspotSSID = pro?.ssid ?: ""
                rc.xlink.hotspotPassword = pro?.password ?: ""
                hotspotLoaded = true
                Log.e("DEBUG", "get xlink hotspot config ok, ssid=${rc.xlink.hotspotSSID}")
            }
        } catch (e: Exception) {
            Log.e("DEBUG","get xlink hotspot config fail")
            e.printStackTrace()
        }
        try {
            if (!xlinkModeLoaded) {
                // A null result leaves xlinkModeLoaded false, so the next tick tries again.
                val pro = session.call(XLinkHSCommands.readConfig(32, 1)).retry(0)
                    .execute().result
                if (pro != null) {
                    val mode = pro.buffer[0]
                    // The mode byte is signed, so toInt sign-extends it: a raw 0xFF becomes -1.
                    rc.xlink.mode = mode.toInt()
                    xlinkModeLoaded = true
                    Log.e("DEBUG", "get xlink mode: ${mode}")
                }
            }
        } catch (e: Exception) {
            Log.e("DEBUG","get xlink mode fail")
            e.printStackTrace()
        }
        try {
            Log.d("DEBUG","get xlink config")
            // Channel, address and mesh id are reread on every tick, unlike the two guarded values
            // above.
            val pro = XLinkProfileUtils.readConfig(session)
            rc.xlink.channel = pro.channel
            pro.getLocalAddress()?.let {
                // Only a 4-byte value replaces the stored address; any other length keeps the
                // previous one.
                if (it.size == 4) {
                    rc.xlink.meshAddress = it
                }
            }
            pro.getMeshId()?.let {
                if (it.size == 4) {
                    rc.xlink.meshId = it
                }
            }
            // The timestamp is written only when the whole config read above did not throw.
            rc.xlink.updateAt = System.currentTimeMillis()
        } catch (e: Exception) {
            Log.e("DEBUG","get xlink hotspot config fail")
            e.printStackTrace()
        }
        try {
            Log.d("DEBUG","get mac")
            val mac = XLinkProfileUtils.readMAC(session)
            mac?.let {
                // Only a 6-byte MAC is accepted.
                if (it.size == 6) {
                    rc.xlink.meshMAC = it
                }
            }
        } catch (e: Exception) {
            Log.e("DEBUG","get xlink hotspot config fail")
            e.printStackTrace()
        }
        try {
            session.link?.let {
                if (it is WiFiLink) {
                    // The string template turns a null address into the text "null"; removePrefix
                    // drops only a leading slash.
                    rc.xlink.hotspotIP = "${it.localAddress}".removePrefix("/")
                    rc.xlink.hotspotClientIP = "${it.remoteAddress}".removePrefix("/")
                }
            }
        } catch (e: Exception) {
            // link addresses are optional
        }
    }

    private var uiLooper: TimerTask? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The non-null assertion throws if the fragment has no context at this point.
        kit = KitImpl(context!!)
    }

    override fun onStart() {
        super.onStart()
        rc.modules.invalidate()
    }

    override fun onResume() {
        super.onResume()
        // The same timerTask instance is restarted on every resume and stopped in onPause, while
        // uiLooper is rebuilt each time.
        timerTask.runOnThread().start()
        uiLooper = Task.timerTask { _ ->
            safeUI {
                onUIUpdated()
            }
        }.runOnThread().start()
    }

    override fun onPause() {
        super.onPause()
        timerTask.stop()
        uiLooper?.stop()
    }

    open fun onUIUpdated() {

    }

    /**
     * Codes 1 to 6 map to percentage bands, for example 3 gives "20~40%"; anything else, such as 0
     * or 7, gives the unknown label followed by the code in parentheses.
     */
    fun getPowerString(power: Int): String {
        return when (power) {
            1 -> "0~5%"
            2 -> "5~20%"
            3 -> "20~40%"
            4 -> "40~60%"
            5 -> "60~80%"
            6 -> "80~100%"
            else -> "${Res.getString(R.string.xdk_rc_unknown)}($power)"
        }
    }

    fun getVoiceString(level: Int): String {
        return when (level) {
            0 -> Res.getString(R.string.xdk_rc_voice_level_0)
            1 -> Res.getString(R.string.xdk_rc_voice_level_1)
            2 -> Res.getString(R.string.xdk_rc_voice_level_2)
            3 -> Res.getString(R.string.xdk_rc_voice_level_3)
            else -> "${Res.getString(R.string.xdk_rc_unknown)}($level)"
        }
    }

    /**
     * Known modes 0 to 5 yield an empty string, so only unrecognised modes produce visible text.
     */
    fun getXLinkModeString(mode: Int): String {
        return when (mode) {
            0, 1, 2, 3, 4, 5 -> ""
            else -> "${Res.getString(R.string.xdk_rc_unknown)}($mode)"
        }
    }

    fun getDeviceTypeString(type: Int): String {
        return when (type) {
            // Recognised device types yield an empty string; other values get the unknown label
            // with the number.
            RC.DEVICE_TYPE_ACB, RC.DEVICE_TYPE_WG1, RC.DEVICE_TYPE_ACS, RC.DEVICE_TYPE_ACS2 -> ""
            else -> "${Res.getString(R.string.xdk_rc_unknown)}($type)"
        }
    }

    fun safeUI(block: () -> Unit) {
        // isAdded is checked before posting and again when the runnable runs, since the fragment
        // can be detached in between.
        if (isAdded) {
            handler.post {
                if (isAdded) {
                    block()
                }
            }
        }
    }

    data class ItemBean(
        var id: Int,
        var name: String,
        var value: String
    )

    data class VersionItemBean(
        var type: Int,
        var items: MutableList<ItemBean> = arrayListOf(),
        var showIndex: Int = 0,
        var canUpdate: Boolean = false
    )

    /**
     * Each of the three phases maps its failure to its own CommonException code: 35001 when the
     * first read fails, 35002 when sending the credentials fails, 35003 when the device never
     * answers afterwards.
     */
    inner class SetStaInfoTask(val ssid: String, val password: String) : SingleTask<Int>() {
        override fun onTaskRun(): Int? {
            XLinkProfileUtils.debug("READ CONFIG")
            try {
                // This read only confirms the device responds before its credentials change; the
                // parsed profile is used just for logging.
                val bs = session.call(XLinkHSCommands.readConfig(0, 12, true)).timeout(1000).retry(10).execute().result?.buffer
                val pro = XLinkHSOnBoardProfile(bs)
                XLinkProfileUtils.debug("READ CONFIG OK: $pro")
            } catch (e: Exception) {
                throw CommonException(35001, "")
            }
            // The post-decrement check throws when retry has reached 0, so the loop allows 31
            // failed reads, each bounded by a 500 ms timeout, before giving up.
            var retry = 30
            try {
                // extended command 128 carrying the new Wi-Fi credentials, sent to the local endpoint
                val command = XLinkHSCommand<Boolean>(128, Boolean::class.java)
                command.payload = XLinkHSExtCmdSetWiFi.create(ssid, password).buffer
                command.length = command.payload.size + 2
                command.address = byteArrayOf()
                // This send has no retry, so any exception from it becomes 35002.
                session.call(command).setTo(XLinkEndPoint.local.packageType(2)).timeout(3000).execute()
            } catch (e: Exception) {
                throw CommonException(35002,"")
            }
            while(true) {
                try {
                    val bs = session.call(XLinkHSCommands.readConfig(0, 12, true)).timeout(500).retry(0).execute().result?.buffer
                    // The channel from the first successful read after the change is the task's
                    // result.
                    return XLinkHSOnBoardProfile(bs).channel
                } catch (e: Exception) {
                    if (retry-- <= 0) {
                        throw CommonException(35003, "密码修改后背夹没响应")
                    }
                }
            }
        }
    }
}
