/*
 * Runs a request and reply session over a Link. send() picks a builder by command type, nests the
 * command in an RCPack (some types through XLinkHS and DLS layers too), passes it to the link, and
 * returns a response object that a later reply fills. Incoming raw bytes collect in receivedQueue,
 * and a thread started by open() resolves them into packs. Those packs come back through
 * onReceived, which routes each reply by RC type and leading payload bytes to a slot: per command
 * id, per XLinkHS prefix, per XRTK id, or one of two DLS slots.
 */
package com.ralranix.agri.operation.session.session

import android.util.Log
import android.util.SparseArray
import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.core.IPackResolver
import com.ralranix.agri.operation.session.core.IResponse
import com.ralranix.agri.operation.session.core.RawBufferPack
import com.ralranix.agri.operation.session.link.Link
import com.ralranix.agri.operation.session.link.SimpleBlockingQueue
import com.ralranix.agri.operation.session.link.emu.EmuLink
import com.ralranix.agri.operation.session.link.usb.UsbAccessoryLink
import com.ralranix.agri.operation.session.link.usb.UsbEndPoint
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
import com.ralranix.agri.operation.session.protocol.rc.RCPackAdapter
import com.ralranix.agri.operation.session.protocol.rc.RCPackBufferQueueResolver
import com.ralranix.agri.operation.session.protocol.rc.RCPayloadPack
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkEndPoint
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSCommand
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSMessagePack
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSPack
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSPackAdapterV2
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSReadPack
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSWriteCommand
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSWritePack
import com.ralranix.agri.operation.session.util.BitConvert
import com.ralranix.agri.operation.session.util.Cat

/**
 * The same link is used for every outgoing pack, and its open state keeps the parse loop running;
 * option is read only by initConfig.
 */
class RCSession(private val link: Link, val option: Option = Option()) : BaseSession(link) {
    var debugLogListener: DebugLogListener? = null

    private var parseThread: Thread? = null
    /**
     * Response slots for XLinkHS commands, keyed by prefix: send() waits on 0x80, 0x81 or 0x82,
     * and onReceived fills the same keys for message, write and read replies.
     */
    private val xlinkhsResponses: SparseArray<IResponse> = SparseArray()

    /**
     * Single shared slots for DLS and DLS find replies, so each holds only the latest request's
     * result.
     */
    private val dlsResponse = Response()
    private val dlsFindResponse = Response()

    /**
     * XRTK response slots keyed by command id, created on first use by getXRTKResponse.
     */
    private val xrtkResponses: SparseArray<IResponse> = SparseArray()
    /**
     * Sequence counter for RCPack headers. Each builder post-increments it, so the first pack
     * after construction carries 99 and the next 100; the FC and DLS builders copy it into the DLS
     * layer without advancing it again.
     */
    private var _seq: Int = 99

    /**
     * Device details returned by getDeviceInfo; only the "opened" key is written here.
     */
    private val deviceInfo: HashMap<String, Any> = HashMap()

    /**
     * Only USB accessory and emulator links get the channel, local address and mesh id from option
     * written to them; other link kinds are left unconfigured.
     */
    override fun initConfig() {
        when (link) {
            is UsbAccessoryLink, is EmuLink -> XLinkProfileUtils.writeConfig(this, option.channel, option.local.address, option.meshId)
        }
    }

    override fun open() {
        super.open()
        // parseRunnable keeps looping only while link.isOpen() is true, so the thread lives until
        // the link closes or close() interrupts it.
        parseThread = Thread(parseRunnable).apply {
            start()
        }
    }

    override fun close() {
        debug("RCSession::close()")
        // super.close() runs before the interrupt, so the parse loop also stops on its next
        // isOpen() check. The join waits at most one second, so close() can return while the
        // thread is still finishing.
        super.close()
        if (parseThread != null) {
            parseThread?.interrupt()
            try {
                parseThread?.join(1000)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            parseThread = null
        }
    }

    /**
     * Returns the slot a reply for this command will fill, reset so an earlier result is not taken
     * as the new one; commands other than boot and XRTK get the default response.
     */
    override fun <T> justWait(command: ICommand<T>): IResponse {
        if (command is XLinkUpdateCommand<*>) {
            return this.getResponse(commandId = (command as XLinkUpdateCommand<*>).commandId).apply { reset() }
        } else if (command is XRTKCommand<*>) {
            // XRTK commands wait on the xrtkResponses map, the same slot send() uses and the XRTK
            // path in onReceived fills.
            return this.getXRTKResponse(commandId = (command as XRTKCommand<*>).commandId).apply { reset() }
        } else {
            return getDefaultResponse()
        }
    }

    /**
     * Each branch resets its slot before link.sendTo, so a reply that reaches the parse thread
     * right after sending is not wiped, and the object returned is the one onReceived later fills.
     * Unknown command types send nothing and get the default response.
     */
    override fun send(command: ICommand<*>, endpoint: IEndPoint?): IResponse {
        if (command is FCCommand<*>) {
            val fcCommand: FCCommand<*> = command

            val resp: IResponse = getResponse(commandId = fcCommand.id).apply { reset() }
            val pack = packFCCommand(fcCommand, endpoint)
            link.sendTo(pack)

            return resp
        } else if (command is XRTKCommand<*>) {
            val response: IResponse = getXRTKResponse(commandId = command.commandId).apply { reset() }

            val pack: IPack = packXRTKCommand(command, endpoint)

            link.sendTo(pack)

            return response
        } else if (command is DLSCommand<*>) {
            // DLS commands share one response object, filled in onReceived by a DLS message of type
            // 0x10, 0x20 or 0x30, so only one DLS request can be outstanding; a second send resets
            // the first one's result.
            dlsResponse.reset()

            val pack: IPack = packDLSCommand(command, endpoint)

            link.sendTo(pack)

            return dlsResponse
        } else if (command is DLSFindCommand<*>) {
            dlsFindResponse.reset()

            val pack: IPack = packDLSFindCommand(command, endpoint)

            link.sendTo(pack)

            return dlsFindResponse
        } else if (command is XLinkHSCommand<*>) {
            val xLinkHSCommand: XLinkHSCommand<*> = command

            // The prefix picks both the inner pack built in packXLinkHSCommand and the slot
            // onReceived fills: 0x80 for messages, 0x81 for writes, 0x82 for reads.
            val resp: IResponse = getXLinkHSResponse(prefix = xLinkHSCommand.prefix).apply { reset() }

            val pack = packXLinkHSCommand(xLinkHSCommand, endpoint)

            link.sendTo(pack)

            return resp
        } else if (command is RCCommand<*>) {
            val rcCommand: RCCommand<*> = command
            // Type-1 replies are stored under their first payload byte, so a reply starting with
            // this CMD completes this slot.
            val response: IResponse = getResponse(commandId = rcCommand.CMD).apply { reset() }
            val pack: IPack = packRCCommand(rcCommand, endpoint)
            link.sendTo(pack)
            return response
        } else if (command is XLinkUpdateCommand<*>) {
            val bootCommand: XLinkUpdateCommand<*> = command

            // A boot reply with command id 0xF3 is filed under 0xF2, so a command with id 0xF2
            // also completes on an 0xF3 reply.
            val response: IResponse = getResponse(commandId = bootCommand.commandId).apply { this.reset() }
            val pack = packBootCommand(bootCommand, endpoint)

            link.sendTo(pack)

            return response
        } else {
            return this.getDefaultResponse()
        }
    }

    /**
     * Creates and caches one Response per XRTK command id; later calls with the same id return the
     * same object, so callers reset it before reuse.
     */
    private fun getXRTKResponse(commandId: Int): IResponse {
        var resp = xrtkResponses.get(commandId)
        if (resp == null) {
            resp = Response().apply {
                this.id = commandId
            }
            xrtkResponses.put(commandId, resp)
        }
        return resp
    }

    /**
     * Same lazy create-and-cache as getXRTKResponse, keyed by XLinkHS prefix.
     */
    private fun getXLinkHSResponse(prefix: Int): IResponse {
        var resp = xlinkhsResponses.get(prefix)
        if (resp == null) {
            resp = Response().apply {
                id = prefix
            }
            xlinkhsResponses.put(prefix, resp)
        }
        return resp
    }

    /**
     * Raw received bytes are appended here one by one and consumed by queueResolver in
     * parseRunnable; 4096 is the capacity passed to the queue.
     */
    private val receivedQueue = SimpleBlockingQueue(4096)
    private var queueResolver = RCPackBufferQueueResolver()


    /**
     * Receives raw buffers, whose bytes are only queued, and packs resolved by parseRunnable
     * (endPoint null), which are routed to response slots. RC type 1 goes through rcPackAdapter,
     * types 2 and 255 through the XLinkHS adapter, and other types are ignored. Exceptions are
     * caught and printed so one bad pack does not end the parse thread.
     */
    override fun onReceived(pack: IPack, endPoint: IEndPoint?) {
        if (pack is RawBufferPack) {
            pack.buffer.forEach {
                receivedQueue.put(it)
            }
        }

        if (pack is RCPack) {
            try {
                when (pack.type) {
                    1 -> {

                        val rcPack = rcPackAdapter.processReceived(pack.payload)

                        if (rcPack is XLinkHSWritePack) {
                            // no response is resolved for write packs here
                        } else if (rcPack is BootPack) {
                            val bootCommandId = rcPack.commandId
                            val response = getResponse(
                                if (bootCommandId == 0xF3) 0xF2 else bootCommandId
                            )
                            response.result = rcPack.payload
                        } else {
                            // Generic type-1 reply: byte 0 is the command and the rest is the
                            // result, e.g. payload 0x10 0xAA 0xBB sets slot 0x10 to 0xAA 0xBB.
                            // Payloads of one byte or less are dropped. This reads the RC pack's
                            // payload, not rcPack's.
                            val payload = pack.payload
                            if (payload != null && payload.size > 1) {
                                val cmd = payload[0].toInt() and 0xFF
                                val data = ByteArray(payload.size - 1)
                                System.arraycopy(payload, 1, data, 0, payload.size - 1)

                                val response: IResponse =
                                    getResponse(cmd)
                                response.result = data
                            }
                        }
                    }

                    2, 255 -> {
                        val xlinkhsPack =
                            xLinkHsPackAdapter.processReceived(pack.payload)
                        if (xlinkhsPack is XLinkHSMessagePack) {
                            // The same leading bytes are read as an 8-bit and a 16-bit value, and
                            // either may be null, which skips its checks. Checks run in order, so
                            // a payload whose first byte is 0x5B is taken as XRTK before any
                            // 16-bit match.
                            val cmd = BitConvert.toU8(xlinkhsPack.payload, 0)
                            val cmdU16 = BitConvert.toU16(xlinkhsPack.payload, 0)

                            if (cmd != null && cmd == 0x5B) {
                                // The XRTKCommand is rebuilt from the received payload to read its
                                // command id and data, so the reply lands in the slot send() reset
                                // for that id; both the RC and XLinkHS packs are kept on the
                                // response.
                                val cmdPack = XRTKCommand<Any>().apply {
                                    buffer = xlinkhsPack.payload
                                }
                                val response = getXRTKResponse(cmdPack.commandId)
                                response.packs.add(pack)
                                response.packs.add(xlinkhsPack)
                                response.result = cmdPack.data
                            } else if (cmdU16 != null && cmdU16 == 0x5453) {
                                // no response is resolved for this message
                            } else if (cmdU16 != null && cmdU16 == 0x5348) {
                                val payload = xlinkhsPack.payload
                                if (payload != null) {
                                    // Find replies are passed whole through setResultAsync rather
                                    // than assigned to result.
                                    dlsFindResponse.setResultAsync(payload)
                                }
                            } else if (cmdU16 != null && cmdU16 == 0x444C) {
                                // The !! throws if the message has no payload; the catch below
                                // logs it and the pack is dropped, and the same holds for
                                // pack2.payload in the FC branch.
                                val pack2: DLSMessagePack =
                                    DLSMessagePack().apply { this.buffer = xlinkhsPack.payload!! }

                                // DLS types 0x10, 0x20 and 0x30 complete the DLS command's
                                // response and the 0x80 XLinkHS slot with the whole DLS buffer.
                                // Any other type is unwrapped as an FC command and stored under
                                // its cmd.
                                if (pack2.type == 0x10 || pack2.type == 0x20 || pack2.type == 0x30) {
                                    dlsResponse.result = pack2.buffer

                                    val response =
                                        getXLinkHSResponse(prefix = 0x80)
                                    response.packs.add(pack)
                                    response.packs.add(xlinkhsPack)
                                    response.result = pack2.buffer
                                } else {
                                    val cmdPack =
                                        FCCommand<Any>().apply {
                                            this.buffer = pack2.payload!!
                                        }

                                    val response = getResponse(cmdPack.cmd)
                                    response.packs.add(pack)
                                    response.packs.add(xlinkhsPack)
                                    response.result = cmdPack.data
                                }
                            } else if (cmd != null && cmd == 0x83) {
                                val cmdPayload = xlinkhsPack.payload

                                // Only packet type 0x02 replies with a payload complete the 0x80
                                // slot; others are dropped.
                                if (xlinkhsPack.packetType == 0x02 && cmdPayload != null) {
                                    val response =
                                        getXLinkHSResponse(prefix = 0x80)
                                    response.result = cmdPayload
                                }
                            } else if (cmdU16 != null && cmdU16 == 0x7075) {
                                val response = getXLinkHSResponse(prefix = 0x80)
                                // This message carries no data used here, so the 0x80 slot gets
                                // the single byte 0x01 as its result.
                                response.result = byteArrayOf(0x01)
                            }
                        } else if (xlinkhsPack is XLinkHSWritePack) {
                            // Write acknowledgements fill the 0x81 slot with an empty array as
                            // their result.
                            val response =
                                getXLinkHSResponse(prefix = 0x81)
                            response.result = ByteArray(0)
                        } else if (xlinkhsPack is XLinkHSReadPack) {
                            val response = getXLinkHSResponse(prefix = 0x82)
                            response.result = xlinkhsPack.payload

                        }
                    }

                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * XRTK commands go straight inside an XLinkHS message in an RC pack of type 255, with no DLS
     * layer; the endpoint supplies only the address.
     */
    private fun packXRTKCommand(command: XRTKCommand<*>, endpoint: IEndPoint?): IPack {
        if (endpoint == null) throw IllegalArgumentException("not endpoint")

        return RCPack().prepare {
            this.seq = _seq++
            this.type = 255
        }.invoke {
            XLinkHSMessagePack().prepare {
                address = endpoint.address
                dataType = 0
            }.invoke {
                command
            }
        }
    }

    /**
     * Builds three layers around the FC command: RC type 2, an XLinkHS message on hwPort(1, 1),
     * and a DLS message of type 2 and priority 4 carrying the command's DLS timeout.
     */
    private fun packFCCommand(fcCommand: FCCommand<*>, endpoint: IEndPoint?): IPack {
        if (endpoint == null) throw IllegalArgumentException("not endpoint")

        return RCPack().prepare {
            this.seq = _seq++
            this.type = 2
        }.invoke {
            XLinkHSMessagePack().prepare {
                hwPort = XLinkHSPack.hwPort(1, 1)
                address = endpoint.address
                dataType = 0
            }.invoke {
                DLSMessagePack().prepare {
                    type = 2
                    priority = 4
                    seq = _seq
                    version = 0
                    timeout = fcCommand.dlsTimeout

                    // The mesh endpoint comes from the endpoint itself or from the "mesh" entry of
                    // an EndPointGroup; any other endpoint leaves the DLS link key as the pack
                    // sets it.
                    val mesh: IEndPoint? =
                        if (endpoint is DLSMeshEndPoint) {
                            endpoint
                        } else if (endpoint is EndPointGroup) {
                            endpoint.get("mesh")
                        } else {
                            null
                        }

                    if (mesh is IDLSEndPoint) {
                        @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS") val linkKey =
                            mesh.linkKeys.appKey
                        // Only the first two entries of the app key are copied into the DLS
                        // header.
                        this.linkKey[0] = linkKey[0]
                        this.linkKey[1] = linkKey[1]
                    }
                }.invoke {
                    fcCommand
                }
            }
        }
    }

    /**
     * Same RC type 2, XLinkHS and DLS nesting as packFCCommand, but on hwPort 49 and with no link
     * key or timeout set.
     */
    private fun packDLSCommand(command: DLSCommand<*>, endpoint: IEndPoint?): IPack {
        if (endpoint == null) throw IllegalArgumentException("not endpoint")

        val rc = RCPack().prepare {
            this.seq = _seq++
            this.type = 2
        }
        val xlinkhs = XLinkHSMessagePack().prepare {
            hwPort = 49
            address = endpoint.address
            dataType = 0
        }
        val dls = DLSMessagePack().apply {
            type = 2
            priority = 4
            seq = _seq
            version = 0
        }
        return rc.invoke {
            xlinkhs.invoke {
                dls
            }
        }
    }

    private fun packDLSFindCommand(command: DLSFindCommand<*>, endpoint: IEndPoint?): IPack {
        // A null endpoint raises NullPointerException here, unlike the IllegalArgumentException of
        // the other builders.
        if (endpoint == null) throw NullPointerException()

        // Find requests carry a DLSFindPack holding only the command's deviceType, inside an
        // XLinkHS message on hwPort 49.
        return RCPack().prepare {
            this.seq = _seq++
            this.type = 2
        }.invoke {
            XLinkHSMessagePack().prepare {
                hwPort = 49
                address = endpoint.address
                dataType = 0
            }.invoke {
                DLSFindPack().apply {
                    deviceType = command.deviceType
                }
            }
        }
    }

    /**
     * The RC type comes from the command, and the prefix selects the inner pack; any prefix other
     * than 0x80, 0x81 or 0x82 yields null. The endpoint is required only for 0x80.
     */
    private fun packXLinkHSCommand(command: XLinkHSCommand<*>, endpoint: IEndPoint?): IPack {
        return RCPack().prepare {
            this.seq = this@RCSession._seq++
            this.type = command.type
        }.invoke {
            when (command.prefix) {
                0x80 -> {
                    if (endpoint !is XLinkEndPoint) {
                        throw IllegalArgumentException("not endpoint")
                    }

                    // For packet type 2 the address comes from the command and the endpoint
                    // supplies only the packet type; otherwise version, address, data type and
                    // local port all come from the endpoint.
                    if (endpoint.packetType == 2) {
                        XLinkHSMessagePack().apply {
                            packetType = endpoint.packetType
                            address = command.address
                            dataType = 0
                            payload = command.payload
                        }
                    } else {
                        XLinkHSMessagePack().apply {
                            version = endpoint.version
                            packetType = endpoint.packetType
                            address = endpoint.address
                            dataType = endpoint.dataType
                            localPort = endpoint.localPort
                            payload = command.payload
                        }
                    }
                }
                0x82 -> XLinkHSReadPack().apply {
                    length = command.length
                    address = command.address
                }

                0x81 -> XLinkHSWritePack().apply {
                    address = command.address
                    length = command.length
                    payload = command.payload
                    // The 0x81 branch casts the command to XLinkHSWriteCommand, and only isSave ==
                    // 1 counts as saving.
                    isSave = (command as XLinkHSWriteCommand<*>).isSave == 1
                }

                else -> null
            }
        }
    }

    /**
     * RC type 1 carries an RCPayloadPack with the command's CMD and data; replies of type 1 come
     * back through rcPackAdapter.
     */
    private fun packRCCommand(command: RCCommand<*>, endpoint: IEndPoint?): IPack {
        return RCPack().prepare {
            this.seq = _seq++
            this.type = 1
        }.invoke {
            RCPayloadPack().apply {
                this.cmd = command.CMD
                this.data = command.data
            }.apply {
                Log.d("test", "rccomand pack:$this")
            }
        }
    }

    /**
     * Boot commands take their RC type from the command and wrap a BootPack with its command id
     * and payload.
     */
    private fun packBootCommand(command: XLinkUpdateCommand<*>, endpoint: IEndPoint?): IPack {
        return RCPack().prepare {
            this.seq = _seq++
            this.type = command.type
        }.invoke {
            BootPack().apply {
                commandId = command.commandId
                payload = command.payload
            }
        }
    }

    private val xLinkHsPackAdapter = XLinkHSPackAdapterV2()
    private val rcPackAdapter = RCPackAdapter()

    /**
     * Pulls one pack at a time from receivedQueue and routes it through onReceived until the link
     * closes. An InterruptedException, as from close(), ends the loop; other errors are logged and
     * the loop continues.
     */
    private val parseRunnable: Runnable = Runnable {
        while (link.isOpen()) {
            try {
                val pack =
                    queueResolver.resolver(receivedQueue as IPackResolver.ReceivedBufferQueue)

                onReceived(pack, null)
            } catch (e: InterruptedException) {
                e.printStackTrace()
                break
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        debug("parseRunnable is exited")
    }

    private fun onDebugLog(msg: String) {
        Cat.d(msg)
        val listener = debugLogListener
        listener?.onLog(msg)

    }

    /**
     * Defaults read by initConfig: channel 13, a local USB endpoint and a four-byte mesh id.
     * Fields must be set before the session configures the link.
     */
    class Option {
        var channel: Int = 13
        var local: UsbEndPoint = UsbEndPoint("10.0.0.2")
        var meshId: ByteArray = byteArrayOf(0x44, 0x33, 0x22, 0x11)
    }

    /**
     * Refreshes the "opened" entry on each call and returns the session's own map, so changes made
     * by the caller persist in it.
     */
    fun getDeviceInfo(): HashMap<String, Any> {

        deviceInfo.put("opened", isOpened())
        return deviceInfo
    }

    interface DebugLogListener {
        fun onLog(msg: String)
    }

}
