/*
 * Runs a device session over a Link, wrapping FC, XRTK, DLS, DLS-find and XLinkHS commands in
 * XLinkHS packs and pairing each reply with the Response object handed back by send. Incoming raw
 * byte packs are pushed into a byte queue. A background parse thread started by open rebuilds
 * XLinkHS packs from that queue and feeds them back through onReceived, which routes each payload
 * to a Response by its leading bytes. Callers must open the session before sending, since replies
 * are only parsed while that thread runs. On an EmuLink, initConfig rewrites the radio's onboard
 * profile and records the read-back values for getDeviceInfo.
 */
package com.ralranix.agri.operation.session.session

import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.core.IResponse
import com.ralranix.agri.operation.session.core.RawBufferPack
import com.ralranix.agri.operation.session.exception.LinkIOException
import com.ralranix.agri.operation.session.link.Link
import com.ralranix.agri.operation.session.link.SimpleBlockingQueue
import com.ralranix.agri.operation.session.link.emu.EmuLink
import com.ralranix.agri.operation.session.link.usb.UsbEndPoint
import com.ralranix.agri.operation.session.protocol.dls.DLSCommand
import com.ralranix.agri.operation.session.protocol.dls.DLSFindCommand
import com.ralranix.agri.operation.session.protocol.dls.DLSFindPack
import com.ralranix.agri.operation.session.protocol.dls.DLSMeshEndPoint
import com.ralranix.agri.operation.session.protocol.dls.DLSMessagePack
import com.ralranix.agri.operation.session.protocol.dls.IDLSEndPoint
import com.ralranix.agri.operation.session.protocol.fc.FCCommand
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSCommand
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSCommands
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSMessagePack
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSOnBoardProfile
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSPack
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSPackBufferQueueResolver
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSReadPack
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSWritePack
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKPack
import com.ralranix.agri.operation.session.util.BitConvert
import com.ralranix.agri.operation.session.util.Cat
import com.ralranix.agri.operation.session.util.HexString
import java.util.concurrent.TimeoutException

/**
 * Session bound to one Link, with settings in option that initConfig copies into the onboard
 * profile.
 */
class DTSessionV2(
    val link: Link,
    val option: Option
) : BaseSession(link) {
    /**
     * Values written into the onboard profile by initConfig. The defaults apply unless a caller
     * replaces them before initConfig runs.
     */
    class Option {
        var local = UsbEndPoint("10.0.0.2")
        var meshId = byteArrayOf('D'.toByte(), '3'.toByte(), '"'.toByte(), 0x11)
        var channel = 13
    }

    private var debugLogListener: DebugLogListener? = null

    interface DebugLogListener {
        fun onLog(msg: String)
    }

    private var parseThread: Thread? = null
        get() = field
        set(value) {
            field = value
        }
    /**
     * There is a single reply slot per protocol, so two pending commands of the same kind share
     * one Response. Each new send resets it, which drops any result still unread.
     */
    private val xlinkhsResponse = Response()
    private val dlsResponse = Response()
    private val xrtkResponse = Response()
    /**
     * Stamped as seq on every DLS message pack built by packFCCommand and packDLSCommand.
     */
    private var _seq: Int = 0x63
    /**
     * Filled by initConfig, so on a link that is not an EmuLink it only ever holds the "opened"
     * entry added by getDeviceInfo.
     */
    private val deviceInfo: HashMap<String, Any> = HashMap()


    fun getDebugLogListener(): DebugLogListener? {
        return debugLogListener
    }

    fun setDebugLogListener(debugLogListener: DebugLogListener?) {
        this.debugLogListener = debugLogListener
    }

    /**
     * Starts the parse thread only after super.open(). The thread's loop condition reads
     * link.isOpen(), so a closed link would make it exit at once. open returns about 50 ms after
     * starting the thread.
     */
    override fun open() {
        super.open()
        Thread.sleep(10)
        parseThread  = Thread(parseRunnable)
        parseThread?.start()
        Thread.sleep(50)
    }

    override fun initConfig(){
        // Profile configuration runs only when the link is an EmuLink. Every other link returns
        // here and leaves deviceInfo unfilled.
        if (link !is EmuLink){
            return
        }
        // Only this first read sets an explicit timeout(300). A TimeoutException becomes
        // ERR_READ_PROFILE_FAIL, but any other exception propagates unchanged.
        val data:ByteArray?= try {
            debug("read config")
            val cmd = XLinkHSCommands.readConfig(0,XLinkHSOnBoardProfile.CONFIG_LENGTH,true)
            call(cmd).timeout(300).retry(3).execute().result?.buffer
        }catch (_: TimeoutException){
            throw LinkIOException("read onboard profile timeout",LinkIOException.ERR_READ_PROFILE_FAIL)
        }

        val profile = XLinkHSOnBoardProfile(data)
        debug("onBoard profile: ${HexString.valueOf(profile.toBytes())}")
        // Only channel, local address and mesh ID are replaced. Every other field keeps the value
        // read from the device and is written back unchanged.
        profile.channel = option.channel
        profile.localAddress = option.local.address
        profile.meshId = option.meshId


        Thread.sleep(50)

        // The write is bracketed by enter and exit config-mode commands, each retried 3 times. Any
        // failure is mapped to its own LinkIOException code, which tells the caller which step
        // broke.
        try {
            debug("enter config mode")
            val cmd = XLinkHSCommands.enterConfigMode()
            call(cmd).retry(3).execute()
        }catch (ex:Exception){
            throw LinkIOException("enter config mode fail",LinkIOException.ERR_ENTER_CONFIG_FAIL)
        }

        Thread.sleep(50)

        try {
            val write_data = profile.toBytes()
            debug("write config")
            val cmd = XLinkHSCommands.writeConfig(0,write_data,true)
            call(cmd).retry(3).execute()
        }catch (ex:Exception){
            throw LinkIOException("write config fail",LinkIOException.ERR_WRITE_CONFIG_FAIL)
        }

        Thread.sleep(50)

        try {
            debug("exit config mode")
            val cmd = XLinkHSCommands.exitConfigMode()
            call(cmd).retry(3).execute()
        }catch (ex:Exception){
            throw LinkIOException("exit config mode fail",LinkIOException.ERR_EXIT_CONFIG_FAIL)
        }

        Thread.sleep(50)

        // Reads the profile back after writing it, so deviceInfo shows what the device actually
        // stores rather than what was requested.
        val data2:ByteArray?= try {
            debug("read config")
            val cmd = XLinkHSCommands.readConfig(0,XLinkHSOnBoardProfile.CONFIG_LENGTH,true)
            call(cmd).retry(3).execute().result?.buffer
        }catch (_: TimeoutException){
            throw LinkIOException("read onboard profile timeout",LinkIOException.ERR_READ_PROFILE_FAIL)
        }
        val profile2 = XLinkHSOnBoardProfile(data2)
        deviceInfo["channel"] = profile2.channel
        deviceInfo["network_id"] = profile2.networkId
        deviceInfo["option_flag"] = profile2.optionFlag
        deviceInfo["local_address"] = profile2.localAddress
        // The key "remote_address" is filled from profile2.meshId, not from an address field.
        deviceInfo["remote_address"] = profile2.meshId
        debug("onBoard profile2 cloumns: ${data2?.size ?: 0}, bytes: ${HexString.valueOf(profile2.toBytes())}")

        onDebugLog("通道    ：" + profile2.channel)
        onDebugLog("本地地址 ：" + UsbEndPoint(profile2.localAddress))
        onDebugLog("MESH ID ：" + HexString.valueOf(profile2.meshId))
    }

    /**
     * Closes the base session first, then interrupts the parse thread and waits at most 10 ms for
     * it. The thread may still be finishing after close returns. Setting the field to null makes a
     * second close skip this block.
     */
    override fun close() {
        super.close()
        if (parseThread != null) {
            debug("stop parse thread")
            parseThread?.interrupt()
            try {
                parseThread?.join(10)
                debug("stop parse thread OK")
            } catch (e: Exception) {
                e.printStackTrace()
                debug("stop parse thread Fail")
            }
            parseThread = null
        }
    }

    /**
     * Resets the matching Response before sending, so a caller polling it never sees the previous
     * command's result. For example, an XLinkHSCommand resets xlinkhsResponse, sends the pack, and
     * returns that same object for the parse thread to fill. Unknown command types send nothing
     * and get getDefaultResponse().
     */
    override fun send(command: ICommand<*>, endpoint: IEndPoint?): IResponse {
        when (command) {
            is FCCommand<*> -> {
                // FC replies are stored through the same getResponse(cmd) lookup in onReceived, so
                // the reply for command code cmd lands in the object returned here.
                val response = getResponse(command.cmd)
                response.reset()
                val pack = packFCCommand(command, endpoint)
                link.sendTo(pack)
                return response
            }

            is XRTKCommand<*> -> {
                xrtkResponse.reset()
                val pack = packXRTKCommand(command, endpoint)
                link.sendTo(pack)
                return xrtkResponse
            }

            is DLSCommand<*> -> {
                dlsResponse.reset()
                val pack = packDLSCommand(command, endpoint)
                link.sendTo(pack)
                return dlsResponse
            }

            is DLSFindCommand<*> -> {
                dlsResponse.reset()
                val pack = packDLSFindCommand(command, endpoint)
                link.sendTo(pack)
                return dlsResponse
            }

            is XLinkHSCommand<*> -> {
                xlinkhsResponse.reset()
                val pack = packXLinkHSCommand(command, endpoint)
                link.sendTo(pack)
                return xlinkhsResponse
            }

            else -> return getDefaultResponse()
        }
    }

    /**
     * Called twice per message. First a RawBufferPack from the link has its bytes queued one by
     * one. Later the parse thread passes the rebuilt XLinkHSPack back in for dispatch. Exceptions
     * while dispatching are printed and swallowed, so one bad pack does not stop the parse loop.
     */
    override fun onReceived(pack: IPack,endPoint: IEndPoint?) {
            if(pack is RawBufferPack){
                val buffer = pack.buffer
                for (i in buffer.indices){
                    receivedQueue.put(buffer[i])
                }
            }
            if (pack is XLinkHSPack) {
                try {
                    when (pack) {
                        is XLinkHSMessagePack -> {
                            // Message payloads are told apart by leading bytes. A first byte of
                            // 0x5b means XRTK data. Otherwise the first 16 bits choose between a
                            // DLS message (0x444c) and a discovery reply (0x5348). Any other value
                            // is dropped with no Response set.
                            when(BitConvert.toU8(pack.payload, 0)){
                                0x5b ->{
                                    xrtkResponse.result = XRTKPack().apply {
                                        buffer = pack.payload!!
                                    }.data
                                }
                                else ->{
                                    when(BitConvert.toU16(pack.payload, 0)){
                                        0x444c ->{
                                            DLSMessagePack().apply {
                                                buffer = pack.payload!!
                                            }.also {_pack ->
                                                when(_pack.type){
                                                    // debug, info and error messages
                                                    16, 32, 48 -> {
                                                        dlsResponse.result = _pack.buffer
                                                    }
                                                    else ->{
                                                        // Any other DLS type is treated as carrying an FC
                                                        // command. Its data is stored in the Response for
                                                        // that command's cmd.
                                                        val fcCommand = FCCommand<Any>().apply {
                                                            buffer = _pack.payload!!
                                                        }
                                                        getResponse(fcCommand.cmd).result = fcCommand.data
                                                    }
                                                }
                                            }
                                        }
                                        0x5348 ->{
                                            println("device discovery: ${DLSFindPack().apply {
                                                buffer = pack.payload!!
                                            }.toString()}")
                                            // Discovery replies go to dlsResponse as the raw
                                            // payload, the same slot used by DLSFindCommand in
                                            // send.
                                            dlsResponse.result = pack.payload
                                        }
                                    }
                                }
                            }
                        }
                        is XLinkHSWritePack ->{
                            // A write acknowledgment carries no data, so an empty array marks it
                            // as complete.
                            xlinkhsResponse.result = ByteArray(0)
                        }
                        is XLinkHSReadPack ->{
                            xlinkhsResponse.result = pack.payload
                        }
                    }
                }catch (ex:Exception){
                    ex.printStackTrace()
                }
            }
    }


    /**
     * The parse thread reads from this queue, and onReceived is its only writer. Properties are
     * initialized in declaration order during construction, so this queue and the runnable exist
     * before open can start the thread.
     */
    private val receivedQueue = SimpleBlockingQueue(4096)
    private var queueResolver = XLinkHSPackBufferQueueResolver()
    /**
     * Loops while the link is open. An interrupt, as sent by close, ends the loop. Any other error
     * is printed and followed by a 5 ms pause, which keeps a failing resolver from spinning the
     * CPU. An interrupt during that pause also ends the loop.
     */
    private val parseRunnable = Runnable {
        while (link.isOpen()) {
            try {
                onReceived(queueResolver.resolver(receivedQueue), null)
            } catch (e: InterruptedException) {
                break
            } catch (e: Exception) {
                e.printStackTrace()
                try {
                    Thread.sleep(5L)
                } catch (e2: InterruptedException) {
                    break
                }
            }
        }
    }

    /**
     * Builds three nested layers. An XLinkHS message addressed to the endpoint carries a DLS
     * message of type 2, priority 4 with the current _seq. That DLS message in turn carries the FC
     * command, supplied by the innermost invoke block. A null endpoint throws
     * IllegalArgumentException.
     */
    private fun packFCCommand(command: FCCommand<*>, endpoint: IEndPoint?): IPack {
        endpoint ?: throw IllegalArgumentException("not endpoint")
        return XLinkHSMessagePack()
                .prepare {
                    address = endpoint.getAddress()
                    dataType = 0x00
                }
                .invoke {
                    DLSMessagePack().prepare {
                        type = 2
                        priority = 4
                        seq = _seq
                        version = 0
                        // A DLSMeshEndPoint is used directly, and an EndPointGroup contributes its
                        // "mesh" entry. Only an IDLSEndPoint among these gets its first two appKey
                        // entries copied into linkKey. Otherwise linkKey keeps whatever the new
                        // pack holds.
                        val point: IEndPoint? = when(endpoint){
                            is DLSMeshEndPoint ->{
                                endpoint
                            }

                            is EndPointGroup ->{
                                endpoint.get("mesh")
                            }

                            else ->null
                        }
                        if (point is IDLSEndPoint) {
                            this.linkKey[0] = point.linkKeys.appKey[0]
                            this.linkKey[1] = point.linkKeys.appKey[1]
                        }
                    }.invoke {
                        command
                    }
                }
    }

    /**
     * XRTK commands go inside an XLinkHS message without a DLS layer. Their id, version and data
     * are copied into an XRTKPack. The 0x5b branch in onReceived routes the matching replies back
     * to xrtkResponse.
     */
    fun packXRTKCommand(command: XRTKCommand<*>, endpoint: IEndPoint?): IPack {
        endpoint ?: throw IllegalArgumentException("not endpoint")
        return XLinkHSMessagePack()
                .prepare {
                    address = endpoint.getAddress()
                    dataType = 0x00
                }
                .invoke {
                    XRTKPack().apply {
                        commandId = command.getCommandId()
                        version = command.getVersion()
                        data = command.getData()
                    }
                }
    }

    /**
     * Unlike packFCCommand, this takes type and priority from the command and puts its payload
     * directly into the DLS pack. The address and the linkKey are not set from the endpoint here.
     */
    fun packDLSCommand(command: DLSCommand<*>, endpoint: IEndPoint?): IPack {
        endpoint ?: throw IllegalArgumentException("not endpoint")
        return XLinkHSMessagePack()
                .prepare {
                    address = endpoint.getAddress()
                    dataType = 0x00
                }
                .invoke {
                    DLSMessagePack().apply {
                        type = command.type
                        priority = command.priority
                        seq = _seq
                        version = 0
                        payload = command.payload
                    }
                }
    }

    /**
     * Only the device type is sent. Replies come back as 0x5348 messages and land in dlsResponse.
     */
    fun packDLSFindCommand(command: DLSFindCommand<*>, endpoint: IEndPoint?): IPack {
        endpoint ?: throw IllegalArgumentException("not endpoint")
        return XLinkHSMessagePack()
                .prepare {
                    address = endpoint.getAddress()
                    dataType = 0x00
                }
                .invoke {
                    DLSFindPack().apply {
                        this.deviceType = command.deviceType
                    }
                }
    }

    /**
     * Chooses the pack by command.prefix. Write and read packs go to a register address and need
     * no endpoint. A message pack needs an endpoint and throws IllegalArgumentException without
     * one. Any other prefix yields null, which is turned into a NullPointerException.
     */
    fun packXLinkHSCommand(command: XLinkHSCommand<*>, endpoint: IEndPoint?): IPack {
        return when (command.prefix) {
            // write
            129 -> {
                XLinkHSWritePack()
                        .apply {
                            this.address = command.address
                            this.length = command.length
                            this.payload = command.payload
                        }
            }
            // read
            130 -> {
                XLinkHSReadPack()
                        .apply {
                            this.length = command.length
                            this.address = command.address
                        }
            }
            // message
            128 -> {
                endpoint ?: throw IllegalArgumentException("not endpoint")
                XLinkHSMessagePack()
                        .apply {
                            address = endpoint.getAddress()
                            dataType = 0x00
                            payload = command.payload
                        }
            }
            else -> null
        } ?: throw NullPointerException()
    }


    /**
     * Messages go to Cat.d and also to the listener, if one is set.
     */
    private fun onDebugLog(msg: String) {
        Cat.d(msg)
        debugLogListener?.apply {
            onLog(msg)
        }
    }

    /**
     * Returns the live map rather than a copy, with "opened" refreshed from isOpened() on each
     * call. Callers that change the map change the session's own state.
     */
    fun getDeviceInfo(): HashMap<String, Any> {
        deviceInfo["opened"] = isOpened()
        return deviceInfo
    }
}
