/*
 * Runs a request and reply session over a Link whose incoming bytes are framed by
 * XLinkHSPackBufferQueueResolver. On the way out, send picks an encoder by command type and wraps
 * the command in an XLinkHS message envelope, sometimes with a DLS, RC, WG or boot layer inside.
 * It hands the pack to link.sendTo and returns a cached Response found by a per-protocol key. On
 * the way in, onReceived reads the first one or two payload bytes of each pack, finds the Response
 * under the same key and sets its result. XStation commands go through subPackReceiver instead,
 * keyed by a sequence number; open starts that receiver and close stops it. Responses are created
 * once per key and reset on reuse, so every request with the same key shares one object.
 */
package com.ralranix.agri.operation.session.session

import android.util.Log
import android.util.SparseArray

import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.core.IResponse
import com.ralranix.agri.operation.session.core.ISubPackReceiver
import com.ralranix.agri.operation.session.core.SubscribeCallback
import com.ralranix.agri.operation.session.link.Link
import com.ralranix.agri.operation.session.link.emu.EmuLink
import com.ralranix.agri.operation.session.link.usb.UsbEndPoint
import com.ralranix.agri.operation.session.link.wifi.TCPLink
import com.ralranix.agri.operation.session.link.wifi.WiFiLink
import com.ralranix.agri.operation.session.protocol.boot.BootPack
import com.ralranix.agri.operation.session.protocol.boot.XLinkUpdateCommand
import com.ralranix.agri.operation.session.protocol.dls.DLSCommand
import com.ralranix.agri.operation.session.protocol.dls.DLSFindCommand
import com.ralranix.agri.operation.session.protocol.dls.DLSFindPack
import com.ralranix.agri.operation.session.protocol.dls.DLSMeshEndPoint
import com.ralranix.agri.operation.session.protocol.dls.DLSMessagePack
import com.ralranix.agri.operation.session.protocol.dls.IDLSEndPoint
import com.ralranix.agri.operation.session.protocol.fc.FCCommand
import com.ralranix.agri.operation.session.protocol.rc.RCCommand
import com.ralranix.agri.operation.session.protocol.rc.RCPack
import com.ralranix.agri.operation.session.protocol.rc.RCPayloadPack
import com.ralranix.agri.operation.session.protocol.rover.RoverCommand
import com.ralranix.agri.operation.session.protocol.wg.WGCommand
import com.ralranix.agri.operation.session.protocol.wg.WGPack
import com.ralranix.agri.operation.session.protocol.wg.WGPayloadPack
import com.ralranix.agri.operation.session.protocol.wg.WGRCCommand
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSCommand
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSMessagePack
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSPack
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSPackBufferQueueResolver
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSReadPack
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSWriteCommand
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSWritePack
import com.ralranix.agri.operation.session.protocol.xstation.XStationCommand
import com.ralranix.agri.operation.session.protocol.xstation.XStationFramePack
import com.ralranix.agri.operation.session.util.BitConvert
import com.ralranix.agri.operation.session.util.BufferConverter
import com.ralranix.agri.operation.session.util.Cat
import com.ralranix.agri.operation.session.util.HexString

import java.util.ArrayList
import java.util.HashMap

/**
 * Takes the link to drive and an Option. Every response table below lives for the session's
 * lifetime and is never cleared.
 */
class WiFiSession(private val link: Link,
                  val option: Option) : BaseSession(link) {

    var total2: Long = 0L
    var total: Long = 0L
    var averageSpeed: Double = 0.0
    var speed: Double = 0.0
    var packNum:Long = 0L
    /**
     * Gets the payload size of each XLinkHS message pack while rawTest is set. The exceptions are
     * packs whose first 16-bit word is 0x5243, which are dropped without being reported.
     */
    var onRawTestListener: OnRawTestListener? = null

    interface OnRawTestListener {
        fun onRawTest(size: Long)
    }

    interface DebugLogListener {
        fun onLog(message: String)
    }

    /**
     * Pairs a command with the callback to notify for it.
     */
    data class SubscribeNode(val command: ICommand<*>, val callback: SubscribeCallback<*>)
    class Option {
        var channel: Int = 13
        var local: UsbEndPoint = UsbEndPoint("10.0.0.2")
        var meshId: ByteArray = byteArrayOf(0x44.toByte(), 0x33.toByte(), 0x22.toByte(), 0x11.toByte())
    }

    /**
     * Exposes the constructor's private link, the same object this session sends through.
     */
    val link_2: Link
        get() = link

    var debugLogListener: DebugLogListener? = null

    /**
     * When true, onReceived returns right after reporting sizes to onRawTestListener, so no
     * response gets a result. The one exception is the 0x80 reply from localPort 3, which is
     * checked first.
     */
    private var rawTest = false
    init {
        // Set during construction, so every pack the link hands to onReceived has been framed by
        // this resolver.
        link.dataPackAdapter = XLinkHSPackBufferQueueResolver()
    }

    /**
     * XLinkHS responses keyed by command prefix. onReceived fills 0x80 from several message kinds,
     * 0x81 from write packs and 0x82 from read packs.
     */
    private val xlinkhsResponses: SparseArray<IResponse> = SparseArray()
    /**
     * Keyed by update command id. send and justWait use XLinkUpdateCommand.commandId, while
     * onReceived uses the byte at offset 6 of a 0x5A payload, so a reply lands only when the two
     * agree.
     */
    private val xlinkhsUpgradeResponses: SparseArray<IResponse> = SparseArray()
    /**
     * One Response for every DLSCommand. Each send resets it, so a second DLS send resets the
     * object a first caller still holds. onReceived completes it with the next DLS buffer of type
     * 0x10, 0x20 or 0x30.
     */
    private val dlsResponse: Response = Response()
    /**
     * One shared Response for every DLSFindCommand, reset by send and justWait and completed
     * asynchronously by 0x5348 packs.
     */
    private val dlsFindResponse: Response = Response()
    /**
     * XRTK responses keyed only by commandId, with no address, so replies from any device with
     * that id land in the same object.
     */
    private val xrtkResponses: SparseArray<IResponse> = SparseArray()

    /**
     * Holds XStation responses keyed by sequence number. It runs from open to close.
     */
    private var subPackReceiver: ISubPackReceiver = SubPackReceiver()

    override fun open() {
        // The base session opens first; the sub-pack receiver starts only after it.
        super.open()
        subPackReceiver.start()
    }

    /**
     * Next XStation sequence number, starting at 99. Only the XStation branch of send advances it.
     * The FC, Rover and DLS encoders copy its current value into the DLS header without changing
     * it.
     */
    private var _seq: Int = 99

    override fun initConfig() {
        // Device configuration is written only over WiFiLink or EmuLink; any other link type skips
        // it.
        if (link is WiFiLink || link is EmuLink) {
            XLinkProfileUtils.writeConfigByWiFi(this, option.local.address, option.meshId)
        }
    }

    override fun close() {
        // The base session closes before the receiver stops; then the close is logged through the
        // inherited debug.
        super.close()
        subPackReceiver.stop()
        debug("WiFi Session Closed")
    }

    /**
     * Returns, reset, the same keyed Response that send would use, but sends nothing, so a caller
     * can wait for a reply it did not request. XLinkUpdateCommand, XRTKCommand, RCCommand and
     * DLSFindCommand are matched in that order, and every other type gets getDefaultResponse().
     * Because the object is shared, this reset also hits any pending send on the same key.
     */
    override fun <T> justWait(command: ICommand<T>): IResponse {
        if(command is XLinkUpdateCommand<*>){
            return getXLinkHSUpgradeResponse(command.commandId).apply {
                reset()
            }
        }
        if (command is XRTKCommand<*>) {
            return getXRTKResponse(command.commandId).apply {
                reset()
            }
        }
        if (command is RCCommand<*>) {
            return getResponse(command.CMD).apply {
                reset()
            }
        }
        if(command is DLSFindCommand<*>){
            return dlsFindResponse.apply {
                reset()
            }
        }
        return getDefaultResponse()
    }

    /**
     * Each branch gets or creates the Response for the command's key, resets it, then encodes and
     * sends. Resetting before link.sendTo matters, because a reset after sending could clear a
     * reply that onReceived had already stored. On a null endpoint, FC, Rover and WG return the
     * default response; XRTK, DLS and DLS find throw from their encoders after the reset; RC and
     * update commands fall back to the local endpoint.
     */
    override fun send(command: ICommand<*>, endpoint: IEndPoint?): IResponse {

        if (command is FCCommand<*>) {
            if (endpoint == null) {
                return getDefaultResponse()
            }
            // FC replies are keyed by the destination address's content string plus the command
            // id. onReceived looks up the same table with the sender's address and the decoded FC
            // cmd, so a reply lands here only when both match.
            val response = getFcResponse(endpoint.address.contentToString(), command.id).apply {
                reset()
            }
            link.sendTo(packFCCommand(command, endpoint))
            return response
        } else if (command is RoverCommand<*>) {
            if (endpoint == null) {
                return getDefaultResponse()
            }
            // Rover shares the FC table, so an FC and a Rover command to the same address with the
            // same id share one Response.
            val response = getFcResponse(endpoint.address.contentToString(), command.id).apply {
                reset()
            }
            link.sendTo(packRoverCommand(command, endpoint))
            return response
        } else if (command is XRTKCommand<*>) {
            // XRTK needs no endpoint check here because packXRTKCommand throws on null.
            val response = getXRTKResponse(command.commandId).apply {
                reset()
            }
            link.sendTo(packXRTKCommand(command, endpoint))
            return response
        } else if (command is XStationCommand<*>){
            // The sequence number is taken before the endpoint check, so a call that throws still
            // uses one up; two calls at once take two numbers.
            val seq = synchronized(this) { _seq++ }
            if(endpoint==null){
                throw IllegalArgumentException("not endpoint")
            }
            // Reuses the receiver's response for this sequence number when one exists, otherwise
            // registers a new one bound to the command. This branch calls no link.sendTo; the
            // command goes to subPackReceiver with its number.
            var response = subPackReceiver.getResponse(seq.toLong())
            if(response==null){
                response = subPackReceiver.newResponse(seq.toLong(),command)
            }
            response.reset()
            return response
        } else if(command is DLSCommand<*>){

            // The shared DLS response is reset for each DLS command whatever its endpoint.
            val response = dlsResponse.apply {
                reset()
            }
            link.sendTo(packDLSCommand(command,endpoint))

            return response

        } else if(command is DLSFindCommand<*>){

            val response = dlsFindResponse.apply {
                reset()
            }
            link.sendTo(packDLSFindCommand(command,endpoint))

            return response

        } else if (command is XLinkHSCommand<*>) {
            // Keyed by prefix, so every 0x80 command shares one Response with the DLS 0x10 to 0x30
            // replies, the 0x83 flow replies and the localPort 3 replies that onReceived also
            // stores under 0x80.
            val response = getXLinkHSResponse(command.prefix).apply {
                reset()
            }
            link.sendTo(packXLinkHSCommand(command, endpoint))
            return response
        } else if (command is RCCommand<*>) {
            val response = getResponse(command.CMD).apply {
                reset()
            }
            link.sendTo(packRCCommand(command, endpoint))
            return response
        } else if (command is WGCommand<*>) {
            if (endpoint == null) {
                return getDefaultResponse()
            }
            // WG replies are keyed by address and CMD in their own table, apart from FC.
            val response = getWgResponse(endpoint.address.contentToString(), command.CMD).apply {
                reset()
            }
            link.sendTo(packWGCommand(command, endpoint))
            return response
        } else if (command is XLinkUpdateCommand<*>) {
            // Update responses are keyed by commandId, which must equal the byte at offset 6 of
            // the device's 0x5A reply.
            val response = getXLinkHSUpgradeResponse(command.commandId).apply {
                reset()
            }
            link.sendTo(packXLinkUpdateCommand(command, endpoint))
            return response
        }
        // Unrecognized command types are not sent at all.
        return getDefaultResponse()
    }


    /**
     * Builds an XLinkHS message around a BootPack. XLinkEndPoint fields are copied when given, and
     * the address comes from any endpoint, else from XLinkEndPoint.local. A positive
     * command.version sets from to that version and to to the low byte of sequence; for example,
     * sequence 0x0135 gives to = 0x35. With version 0, both keep BootPack's own values.
     */
    private fun packXLinkUpdateCommand(command: XLinkUpdateCommand<*>, endpoint: IEndPoint?): IPack {
        return XLinkHSMessagePack().prepare {
            if(endpoint is XLinkEndPoint) {
                dataType = endpoint.dataType
                hwPort = endpoint.hwPort
                packetType = endpoint.packetType
                localPort = endpoint.localPort
                version = endpoint.version
                toPort = endpoint.toPort
                fromPort = endpoint.fromPort
            }
            if(endpoint!=null){
                address = endpoint.address
            }else{
                address = XLinkEndPoint.local.address
            }
        }.invoke {
            BootPack().apply {
                commandId = command.commandId
                payload = command.payload
                if (command.version > 0) {
                    from = command.version
                    to = command.sequence and 0xff
                }
            }
        }
    }

    /**
     * Two-level lazy lookup: the address content string leads to a SparseArray, then the id leads
     * to a Response created with that id on first use. Keying by contentToString means two array
     * instances with equal elements share one entry. Entries are never removed, so the table grows
     * with each distinct address and id.
     */
    private fun getFcResponse(address: String, id: Int): IResponse {
        var array: SparseArray<IResponse>? = fcResponses[address]
        if (array == null) {
            array = SparseArray()
            fcResponses[address] = array
        }

        var response = array[id]
        if (response == null) {
            response = Response()
            response.id = id
            array.put(id, response)
        }
        return response
    }

    /**
     * Same lazy two-level scheme as getFcResponse but on its own table, so WG and FC ids never
     * collide, even for the same address.
     */
    private fun getWgResponse(address: String, id: Int): IResponse {
        var array: SparseArray<IResponse>? = wgResponses[address]
        if (array == null) {
            array = SparseArray()
            wgResponses[address] = array
        }
        var response = array[id]
        if (response == null) {
            response = Response()
            response.id = id
            array.put(id, response)
        }
        return response
    }


    /**
     * Returned by getDeviceInfo, which refreshes its opened entry on each call.
     */
    private val deviceInfo = hashMapOf<String, Any>()

    private var subscirbes = ArrayList<SubscribeCallback<out Any>>()

    /**
     * Address content string to per-id responses, filled lazily by getFcResponse and getWgResponse
     * respectively.
     */
    private val fcResponses: HashMap<String, SparseArray<IResponse>> = hashMapOf()
    private val wgResponses: HashMap<String, SparseArray<IResponse>> = hashMapOf()

    /**
     * Creates on first use and caches, so every later call for that id returns the same object.
     */
    private fun getXRTKResponse(commandId: Int): IResponse {
        var response = xrtkResponses[commandId]
        if (response == null) {
            response = Response()
            response.id = commandId
            xrtkResponses.put(commandId, response)
        }
        return response
    }

    /**
     * Same caching rule, keyed by XLinkHS prefix.
     */
    private fun getXLinkHSResponse(prefix: Int): IResponse {
        var response = xlinkhsResponses[prefix]
        if (response == null) {
            response = Response()
            response.id = prefix
            xlinkhsResponses.put(prefix, response)
        }
        return response
    }
    /**
     * Same caching rule, keyed by update command id.
     */
    private fun getXLinkHSUpgradeResponse(cmd: Int): IResponse {
        var response = xlinkhsUpgradeResponses[cmd]
        if (response == null) {
            response = Response()
            response.id = cmd
            xlinkhsUpgradeResponses.put(cmd, response)
        }
        return response
    }

    var now = -1L
    var now2 = -1L

    /**
     * Routes each framed pack to the cached Response it answers. For XLinkHS message packs, cmd is
     * the first payload byte and cmd16 the first two bytes as read by BitConvert. The chain below
     * tests them in a fixed order, so the first matching test claims the payload. Any exception,
     * such as a null payload hitting !!, is printed and swallowed, leaving the awaited Response
     * without a result.
     */
    override fun onReceived(pack: IPack, endPoint: IEndPoint?) {
        try {
            if (pack is XLinkHSMessagePack) {
                val payload = pack.payload
                val cmd = BitConvert.toU8(payload, 0)
                val cmd16 = BitConvert.toU16(payload, 0)
                // Checked before rawTest, so this reply reaches the 0x80 response even during raw
                // testing.
                if (pack.localPort == 3 && cmd == 0x82) {
                    pack.payload?.let {
                        getXLinkHSResponse(0x80).result = it
                    }
                    return
                }
                if(rawTest){
                    if(cmd16!=0x5243){
                        onRawTestListener?.onRawTest(pack.payload!!.size.toLong())
                    }
                    return
                }

                // RC reply layout: byte 8 is the RC cmd and bytes 9 onward are its data. For
                // example, a 12-byte payload with p[8] = 0x05 gives response 0x05 the three bytes
                // p[9..11]. Payloads of 9 bytes or fewer are ignored. The data is also dispatched
                // to the response's subscribers.
                if (cmd16 == 0x5243) {
                    val p = pack.payload
                    if (p != null && p.size > 9) {
                        val rcCmd: Int = p[8].toInt() and 0xff
                        val rcPayLoad = ByteArray(p.size - 9)
                        val response = getResponse(rcCmd)
                        System.arraycopy(p, 9, rcPayLoad, 0, p.size -9)
                        response.apply {
                            result = rcPayLoad
                            dispatchSubscribe(rcPayLoad)
                        }
                    }
                } else if (cmd16 == 0x5747) {
                    val p = pack.payload
                    if (p != null && p.size > 9) {
                        val wgCmd: Int = p[8].toInt() and 0xff
                        val wgPayload = ByteArray(p.size - 9)

                        val response = getWgResponse(pack.address.contentToString(), wgCmd)

                        System.arraycopy(p, 9, wgPayload, 0, p.size - 9)
                        Log.d("wg", "wg address=${pack.address.contentToString()}, payload=${HexString.valueOf(wgPayload)}")
                        response.result = wgPayload
                    }
                } else if (cmd == 0x5b/*91*/) {
                    val xrtkCommand = XRTKCommand<IPack>().apply {
                        buffer = pack.payload
                    }
                    getXRTKResponse(xrtkCommand.commandId).run {
                        packs.add(pack)
                        packs.add(pack)
                        result = xrtkCommand.data ?: ByteArray(0)
                    }
                } else if (cmd16 == 0x5453) {
                    // Frames complete the sub-pack response that send registered under the frame's
                    // sequence number. Frames with no registered number are dropped.
                    val dataPack = XStationFramePack.from(pack.payload!!)
                    val l = dataPack.sqe
                    println("XWiFiLink 接收:seq=${l} time=${System.currentTimeMillis()} framePack:${dataPack.toString()}");
                    val subPackResponse = subPackReceiver.getResponse(l.toLong())
                    if(subPackResponse == null){
                        println("XWiFiLink: 缓存结果为空");
                        return
                    }

                    // Over TCPLink, frames are accumulated with putSubPack; on other links, each
                    // frame is assigned to subPack.
                    if(link is TCPLink){
                        subPackResponse.putSubPack(dataPack)
                    }else{
                        subPackResponse.subPack = dataPack //设置响应的子包（这里最为关键）
                    }
                } else if (cmd16 == 0x444C) {
                    // The whole payload is parsed as a DLS message, and its type decides the
                    // branch below.
                    val dlsm = DLSMessagePack().apply {
                        buffer = pack.payload!!
                    }

                    // DLS types 0x10, 0x20 and 0x30 complete the DLS command's response and the
                    // shared 0x80 response with the whole DLS buffer. Any other type is decoded as
                    // an FC command and keyed by sender address and FC cmd, mirroring
                    // getFcResponse in send.
                    if (dlsm.type != 0x10 && dlsm.type != 0x20 && dlsm.type != 0x30) {
                        val fc = FCCommand<Any>().apply {
                            buffer = dlsm.payload!!
                        }
                        getFcResponse(pack.address.contentToString(), fc.cmd).run {
                            packs.add(pack)
                            result = fc.data
                        }
                    } else {
                        // DLS command waiters and generic 0x80 waiters both receive the same full
                        // DLS buffer.
                        dlsResponse.result = dlsm.buffer
                        getXLinkHSResponse(0x80 /*128*/).run {
                            packs.add(pack)
                            result = dlsm.buffer
                        }
                    }
                } else if(cmd16 == 0x5348){
                    // Uses the asynchronous setter and also notifies subscribers; nothing happens
                    // when the payload is null.
                    dlsFindResponse.run {
                        payload?.also {
                            setResultAsync(it)
                            dispatchSubscribe(it)
                        }
                    }
                } else if (cmd == 0x83/*131*/) {
                    // Only packetType 0x2 replies count here; they answer the flow branch of
                    // packXLinkHSCommand through the shared 0x80 response.
                    if (pack.packetType == 0x2 && payload != null) {
                        getXLinkHSResponse(0x80).run {
                            result = payload
                        }
                    }
                } else if(cmd == 0x5A/*90*/){
                    // The update command id is the byte at offset 6, and the whole payload, header
                    // included, becomes the result.
                    if(payload != null && payload.size >= 6){
                        val converter = BufferConverter(payload)
                        converter.offset(6)
                        val updateCmd = converter.u8.toInt() and 0xff
                        getXLinkHSUpgradeResponse(updateCmd).run {
                            result = payload
                        }
                        Log.d("debug","Receive XLinkUpdateCommand: cmd=${HexString.valueOf(updateCmd)}, payload=${HexString.valueOf(payload)}")
                    }
                }


            } else if (pack is XLinkHSWritePack) {
                // A write pack carries no data and only marks the 0x81 request answered, so its
                // result is an empty array.
                getXLinkHSResponse(0x81 /*129*/).run {
                    result = ByteArray(0)
                }
            } else if (pack is XLinkHSReadPack) {
                // Read data completes the 0x82 response, the prefix packXLinkHSCommand uses for
                // read packs.
                getXLinkHSResponse(0x82 /*130*/).run {
                    result = pack.payload
                }
            }
        } catch (e: Exception) {
            // Swallowing keeps one malformed pack from stopping delivery of later ones.
            e.printStackTrace()
        }
    }

    /**
     * Wraps the XRTK command itself as the message body. A null endpoint throws after send has
     * already reset the XRTK response.
     */
    private fun packXRTKCommand(command: XRTKCommand<*>, endpoint: IEndPoint?): IPack {
        if(endpoint == null){
            throw IllegalArgumentException("not endpoint")
        }
        val mesPack = XLinkHSMessagePack().prepare {
            if(endpoint is XLinkEndPoint) {
                dataType = endpoint.dataType
                hwPort = endpoint.hwPort
                packetType = endpoint.packetType
                localPort = endpoint.localPort
                version = endpoint.version
                toPort = endpoint.toPort
                fromPort = endpoint.fromPort
            }
            address = endpoint.address
        }.invoke {
            command
        }
        return mesPack
    }

    /**
     * Nests the FC command in a DLS message inside an XLinkHS message. The DLS header is type 2,
     * priority 4, version 0, the current _seq (not advanced) and the command's dlsTimeout.
     */
    private fun packFCCommand(fcCommand: FCCommand<*>, endpoint: IEndPoint?): IPack {
        if(endpoint == null){
            throw IllegalArgumentException("not endpoint")
        }
        val mesPack = XLinkHSMessagePack().prepare {
            if(endpoint is XLinkEndPoint) {
                dataType = endpoint.dataType
                hwPort = endpoint.hwPort
                packetType = endpoint.packetType
                localPort = endpoint.localPort
                version = endpoint.version
                toPort = endpoint.toPort
                fromPort = endpoint.fromPort
            }
            address = endpoint.address
        }

        val dlsMesPack = DLSMessagePack().prepare {
            type = 2
            priority = 4
            seq = _seq
            version = 0
            timeout = fcCommand.dlsTimeout
            // The link key comes from a DLSMeshEndPoint, or from the "mesh" member of an
            // EndPointGroup. Only the first two appKey entries are copied; otherwise the key keeps
            // DLSMessagePack's own value.
            val address = if (endpoint is DLSMeshEndPoint) endpoint else if (endpoint is EndPointGroup) endpoint["mesh"] else null
            if (address is IDLSEndPoint&&address!=null) {
                val linkKeys = address.linkKeys
                linkKey[0] = linkKeys.appKey[0]
                linkKey[1] = linkKeys.appKey[1]
            }
        }

        // The XLinkHS message takes the DLS message as its body, and the DLS message takes the FC
        // command as its body.
        return mesPack.invoke {
            dlsMesPack.invoke { fcCommand }
        }
    }

    /**
     * Same envelope, DLS header and link-key rule as packFCCommand, with the Rover command's
     * dlsTimeout and bytes as the innermost body.
     */
    private fun packRoverCommand(fcCommand: RoverCommand<*>, endpoint: IEndPoint?): IPack {
        if(endpoint == null){
            throw IllegalArgumentException("not endpoint")
        }
        val mesPack = XLinkHSMessagePack().prepare {
            if(endpoint is XLinkEndPoint) {
                dataType = endpoint.dataType
                hwPort = endpoint.hwPort
                packetType = endpoint.packetType
                localPort = endpoint.localPort
                version = endpoint.version
                toPort = endpoint.toPort
                fromPort = endpoint.fromPort
            }
            address = endpoint.address
        }

        val dlsMesPack = DLSMessagePack().prepare {
            type = 2
            priority = 4
            seq = _seq
            version = 0
            timeout = fcCommand.dlsTimeout
            val address = if (endpoint is DLSMeshEndPoint) endpoint else if (endpoint is EndPointGroup) endpoint["mesh"] else null
            if (address is IDLSEndPoint&&address!=null) {
                val linkKeys = address.linkKeys
                linkKey[0] = linkKeys.appKey[0]
                linkKey[1] = linkKeys.appKey[1]
            }
        }

        return mesPack.invoke {
            dlsMesPack.invoke { fcCommand }
        }
    }

    /**
     * Sends a DLS header of type 2, priority 4, current _seq and version 0. It goes in an XLinkHS
     * message that sets only the endpoint's address and dataType 0.
     */
    private fun packDLSCommand(command: DLSCommand<*>,endpoint: IEndPoint?): IPack {

        if(endpoint == null){
            throw IllegalArgumentException("not endpoint")
        }

        val mesPack =  XLinkHSMessagePack().prepare {
            address = endpoint.address
            dataType = 0
        }

        val dlsPack = DLSMessagePack().apply {
            type = 2
            priority = 4
            seq = _seq
            version = 0
        }

        return mesPack.invoke { dlsPack }
    }

    /**
     * A null endpoint throws NullPointerException, where the other encoders throw
     * IllegalArgumentException. The body is a DLSFindPack with the command's device type, in a
     * version 0 message to the endpoint's address.
     */
    private fun packDLSFindCommand(command: DLSFindCommand<*>,endpoint: IEndPoint?): IPack {

        if(endpoint==null){
            throw NullPointerException()
        }

        val mesPack = XLinkHSMessagePack().prepare {
            version = 0
            address = endpoint.address
        }

        val dlsFindPack = DLSFindPack().apply {
            deviceType= command.deviceType
        }
        return mesPack.invoke {
            dlsFindPack
        }
    }

    /**
     * Chooses the pack by prefix: 0x80 gives a message, 0x81 a write pack and 0x82 a read pack.
     * Any other prefix leaves p null, so p!! throws NullPointerException.
     */
    private fun packXLinkHSCommand(command: XLinkHSCommand<*>, endpoint: IEndPoint?): IPack {

        var p: IPack? = null
        when (command.prefix) {
            0x80 -> {
                if (endpoint !is XLinkEndPoint) {
                    throw IllegalArgumentException("not endpoint")
                }

                // With packetType 0x02, the message goes to command.address rather than the
                // endpoint's address, with dataType 0 and no other endpoint fields.
                if (endpoint.packetType == 0x02) {
                    val flow = XLinkHSMessagePack()
                    flow.packetType = endpoint.packetType
                    flow.address = command.address
                    flow.dataType=  0
                    flow.payload = command.payload
                    p = flow
                } else {
                    // For any other packetType, version, address, dataType and localPort all come
                    // from the endpoint.
                    val mesPack = XLinkHSMessagePack()

                    mesPack.apply {
                        version = endpoint.version
                        packetType = endpoint.packetType
                        address = endpoint.address
                        dataType = endpoint.dataType
                        localPort = endpoint.localPort
                        payload = command.payload
                    }
                    p = mesPack
                }
            }
            0x81 -> {
                val write = XLinkHSWritePack()
                write.address = command.address
                write.length = command.length
                write.payload = command.payload
                // The cast assumes every 0x81 command is an XLinkHSWriteCommand, or it throws
                // ClassCastException. An isSave of 1 maps to true and any other value to false.
                write.isSave = (command as XLinkHSWriteCommand<*>).isSave == 1
                p = write
            }
            0x82 -> {
                val read = XLinkHSReadPack()
                read.length = command.length
                read.address = command.address
                p = read
            }
        }

        return p!!
    }

    /**
     * Without an XLinkEndPoint, the message uses fixed defaults: dataType 0, packetType 0,
     * localPort 2, version 1, from port 2 to port 1, and the local endpoint's address. The body is
     * a type 1 RCPack whose payload is an RCPayloadPack buffer of CMD and data.
     */
    private fun packRCCommand(command: RCCommand<*>, endpoint: IEndPoint?): IPack {
        val mesPack = XLinkHSMessagePack().prepare {
            if(endpoint is XLinkEndPoint) {
                dataType = endpoint.dataType
                hwPort = endpoint.hwPort
                packetType = endpoint.packetType
                localPort = endpoint.localPort
                version = endpoint.version
                toPort = endpoint.toPort
                fromPort = endpoint.fromPort
                address = endpoint!!.address
            } else {
                dataType = 0
                hwPort = XLinkHSPack.hwPort(0x2, 0x1)
                packetType = 0
                localPort = 0x2
                version = 0x1
                toPort = 0x1
                fromPort = 0x2
                address = XLinkEndPoint.local.address
            }
        }
        val pack = RCPack().apply {
            seq = seq++
            type = 1
        }
        val request = RCPayloadPack()
        request.cmd = command.CMD
        request.data = command.data

        pack.payload = request.buffer

        return mesPack.invoke { pack }
    }

    /**
     * Built like packRCCommand with WGPack and WGPayloadPack, but an endpoint is required and
     * there are no defaults. An endpoint that is not an XLinkEndPoint supplies only its address.
     */
    private fun packWGCommand(command: WGCommand<*>, endpoint: IEndPoint?): IPack {
        if(endpoint == null){
            throw IllegalArgumentException("not endpoint")
        }
        val mesPack = XLinkHSMessagePack().prepare {
            if(endpoint is XLinkEndPoint) {
                dataType = endpoint.dataType
                hwPort = endpoint.hwPort
                packetType = endpoint.packetType
                localPort = endpoint.localPort
                version = endpoint.version
                toPort = endpoint.toPort
                fromPort = endpoint.fromPort
            }
            address = endpoint.address
        }
        val pack = WGPack().apply {
            seq = seq++
            type = 1
        }
        val request = WGPayloadPack()
        request.cmd = command.CMD
        request.data = command.data
        pack.payload = request.buffer

        return mesPack.invoke { pack }
    }

    /**
     * Builds an RC-layout pack for a WGRCCommand, taking the RC cmd from commandId rather than
     * CMD. Its envelope defaults match packRCCommand.
     */
    private fun packWGRCCommand(command: WGRCCommand<*>, endpoint: IEndPoint?): IPack {

        val mesPack = XLinkHSMessagePack().prepare {
            if(endpoint is XLinkEndPoint) {
                dataType = endpoint.dataType
                hwPort = endpoint.hwPort
                packetType = endpoint.packetType
                localPort = endpoint.localPort
                version = endpoint.version
                toPort = endpoint.toPort
                fromPort = endpoint.fromPort
                address = endpoint!!.address
            } else {
                dataType = 0
                hwPort = XLinkHSPack.hwPort(0x2, 0x1)
                packetType = 0
                localPort = 0x2
                version = 0x1
                toPort = 0x1
                fromPort = 0x2
                address = XLinkEndPoint.local.address
            }
        }
        val pack = RCPack().apply {
            seq = seq++
            type = 1
        }
        val request = RCPayloadPack()
        request.cmd = command.commandId
        request.data = command.data

        pack.payload = request.buffer

        return mesPack.invoke { pack }
    }

    /**
     * Logs through Cat and also forwards to debugLogListener when one is set.
     */
    private fun onDebugLog(message: String) {
        Cat.d(message)
        debugLogListener?.onLog(message)
    }

    /**
     * Refreshes the opened flag and returns the live map rather than a copy, so later calls update
     * the same object a caller already holds.
     */
    fun getDeviceInfo(): HashMap<String,Any>{
        deviceInfo["opened"] = isOpened()

        return deviceInfo
    }
}
