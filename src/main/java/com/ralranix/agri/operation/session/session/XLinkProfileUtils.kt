/*
 * Wraps XLink HS configuration traffic over an ISession: each helper issues one or more
 * XLinkHSCommands calls with a timeout and retry count, executes them, and turns any failure into
 * XLinkProfileUtils.Error or a false result. The two write routines follow a fixed sequence: read
 * the onboard profile and MAC, derive a 4-byte local address from the MAC, compare it and the
 * wanted fields with the stored profile, and only if something differs enter config mode, write,
 * and exit. Only readConfig is synchronized, so other callers sharing a session are not serialized
 * against each other.
 */
package com.ralranix.agri.operation.session.session

import android.util.Log

import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.link.usb.UsbEndPoint
import com.ralranix.agri.operation.session.protocol.xlinkhs.RawBuffer
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSCommand
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSCommands
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSExtCmdOpenTcpChannel
import com.ralranix.agri.operation.session.protocol.xlinkhs.XLinkHSOnBoardProfile
import com.ralranix.agri.operation.session.util.BitConvert
import com.ralranix.agri.operation.session.util.HexString

import java.util.Arrays

object XLinkProfileUtils {
    /**
     * Timeout used by most calls here; ping, readVersion and openTcpChannel pass their own values
     * of 500, 100 and 3000 instead.
     */
    private val DEFAULT_TIMEOUT = 300L
    fun debug(message: String) {
        Log.d("XLink Profile", message)
    }


    /**
     * Failure type thrown by the helpers; readConfig, readMAC and read keep the original exception
     * as cause, while the other helpers throw it with only a message.
     */
    class Error : RuntimeException {
        constructor(message: String) : super(message)
        constructor(message: String, cause: Throwable) : super(message, cause)
    }

    /**
     * Reads 12 from address 0 with the flag set and parses the reply into a profile; a null reply
     * buffer is passed straight to the XLinkHSOnBoardProfile constructor.
     */
    @Throws(XLinkProfileUtils.Error::class)
    @Synchronized
    fun readConfig(session: ISession, retry: Int = 10): XLinkHSOnBoardProfile {
        try {
            debug("Read config")
            val config = session.call(XLinkHSCommands.readConfig(0, 12, true)).timeout(DEFAULT_TIMEOUT).retry(retry).execute().result
            val profile = XLinkHSOnBoardProfile(config?.buffer)
            debug("Read config...OK: " + HexString.valueOf(profile.toBytes()))
            return profile
        } catch (e: Exception) {
            throw Error("Read config...Fail", e)
        }

    }

    /**
     * Reads 6 from address 362 without the flag, giving the bytes that writeConfigByWiFi checks as
     * the MAC; returns null when the reply carries no buffer.
     */
    @Throws(XLinkProfileUtils.Error::class)
    fun readMAC(session: ISession, retry: Int = 10): ByteArray? {
        try {
            debug("Read MAC")
            val buffer = session.call(XLinkHSCommands.readConfig(362, 6, false)).timeout(DEFAULT_TIMEOUT).retry(retry).execute().result
            debug("Read MAC...OK: " + HexString.valueOf(buffer?.buffer))
            return buffer?.buffer

        } catch (e: Exception) {
            throw Error("Read MAC...Fail", e)
        }

    }

    /**
     * General form of readMAC: any address and length, returning the raw reply bytes or null.
     */
    @Throws(XLinkProfileUtils.Error::class)
    fun read(session: ISession, address: Int, length: Int, retry: Int = 10): ByteArray? {

        try {
            debug("Read { $address, $length}")
            val buffer = session.call(XLinkHSCommands.readConfig(address, length, false)).timeout(DEFAULT_TIMEOUT).retry(retry).execute().result
            debug("Read {$address, $length" + HexString.valueOf(buffer?.buffer))
            return buffer?.buffer
        } catch (e: Exception) {
            throw Error("Read {$address, $length}...Fail", e)
        }

    }

    /**
     * Any failure is logged with its message and rethrown as Error without the cause, so callers
     * see only the fixed text.
     */
    fun enterConfigMode(session: ISession, retry: Int = 10) {
        try {
            debug("Enter config mode")
            session.call(XLinkHSCommands.enterConfigMode()).timeout(DEFAULT_TIMEOUT).retry(retry).execute()
            debug("Enter config mode...OK")
        } catch (e: Exception) {
            debug("Enter config mode...FAIL: " + e.message)
            throw Error("Enter config mode...FAIL")
        }

    }

    /**
     * Failures are logged only and never thrown, so callers continue even if the device stays in
     * config mode.
     */
    fun exitConfigMode(session: ISession, retry: Int = 4, wait: Boolean = true) {
        try {
            debug("Exit config mode")
            session.call(XLinkHSCommands.exitConfigMode()).timeout(DEFAULT_TIMEOUT).retry(retry).execute()
            debug("Exit config mode...OK")
        } catch (e: Exception) {
            debug("Exit config mode...FAIL: " + e.message)
        }

    }


    /**
     * The target local address is always derived from the module MAC, not from the localAddress
     * argument; only meshId comes from the caller.
     */
    fun writeConfigByWiFi(session: ISession, localAddress: ByteArray, meshId: ByteArray) {
        debug("Write Config (WiFi) Start")

        val profile = readConfig(session)


        var dirty = false
        val id = ByteArray(4)
        val mac = readMAC(session)
        // A reply that is missing or not exactly 6 bytes stops the whole write before anything is
        // sent.
        if (mac == null || mac.size != 6) {
            throw Error("MAC is invalid")
        }

        // Local address: last three MAC bytes in reverse order, followed by 0x0A
        id[0] = mac[mac.size-1]
        id[1] = mac[mac.size-2]
        id[2] = mac[mac.size-3]
        id[3] = 0xA.toByte()

        // A field that is null in the stored profile is neither compared nor marked dirty, so it
        // is left as the device reports it.
        if (profile.localAddress != null) {
            if (!Arrays.equals((profile.localAddress)!!, id)) {
                profile.localAddress = id
                dirty = true

                debug("Local address...Changed")
            }
        }


        if (profile.meshId != null) {
            if (!Arrays.equals((profile.meshId)!!, meshId)) {
                profile.meshId = meshId
                dirty = true

                debug("Mesh ID...Changed")
            }
        }

        // Each field is written at its own offset, 0x04 for the local address and 0x08 for the
        // mesh ID, instead of rewriting the whole profile; a failed write throws with config mode
        // still entered.
        if (dirty) {
            enterConfigMode(session)
            try {
                debug("  Write LocalAddress")
                session.call(XLinkHSCommands.writeConfig(0x04, profile.localAddress!!, true)).timeout(DEFAULT_TIMEOUT).retry(10).execute()
                debug("  Write LocalAddress...OK")
            } catch (e: Exception) {
                debug("  Write LocalAddress...FAIL: " + e.message)
                throw Error("   Write LocalAddress...FAIL")
            }

            try {
                debug("  Write MeshID")
                session.call(XLinkHSCommands.writeConfig(0x08, profile.meshId!!, true)).timeout(DEFAULT_TIMEOUT).retry(10).execute()
                debug("  Write MeshID...OK")
            } catch (e: Exception) {
                debug("  Write MeshID...FAIL: " + e.message)
                throw Error("   Write MeshID...FAIL")
            }

            // Exit uses 20 retries, and any failure here is only logged by exitConfigMode.
            exitConfigMode(session, 20, false)
        }
        debug("===== Config =====")
        debug("Channel：" + profile.channel)
        val localAddr = UsbEndPoint(profile.localAddress)
        debug("Address：$localAddr")
        debug("Mesh ID：" + HexString.valueOf(profile.meshId))
        debug("==========================")


        debug("Write Config (WiFi) End")
    }


    /**
     * Full-profile variant for RC sessions; it also updates the channel and writes the whole
     * profile back in one command at address 0.
     */
    fun writeConfig(session: ISession, channel: Int, localAddress: ByteArray, meshId: ByteArray) {
        // Any session other than RCSession returns silently with nothing read or written.
        if (session !is RCSession) {
            return
        }

        var dirty = false

        debug("Setup RC Session Config")
        val id = ByteArray(4)
        try {

            debug("READ MAC")
            val config = session.call(XLinkHSCommands.readConfig(362, 6, false)).timeout(DEFAULT_TIMEOUT).retry(10).execute().result
            val mac = XLinkHSOnBoardProfile(config?.buffer)
            // The MAC reply is passed through XLinkHSOnBoardProfile and its bytes taken back; they
            // must be exactly 6, or the RuntimeException is caught below and replaced by the
            // timeout Error.
            val macBytes = mac.toBytes()
            if (macBytes.size!=6)
                throw RuntimeException("Module MAC address is invalid")

            id[0] = macBytes[macBytes.size-1]
            id[1] = macBytes[macBytes.size-2]
            id[2] = macBytes[macBytes.size-3]
            id[3] = 0xA.toByte()
            debug("READ MAC OK, profile=${HexString.valueOf(mac.toBytes())}")

        } catch (e: Exception) {

            throw Error("read onboard profile timeout")
        }


        var profile: XLinkHSOnBoardProfile
        try {
            debug("READ CONFIG")
            val config = session.call(XLinkHSCommands.readConfig(0, 12, true)).timeout(DEFAULT_TIMEOUT).retry(10).execute().result
            profile = XLinkHSOnBoardProfile(config?.buffer)
            debug("READ CONFIG OK, profile=${HexString.valueOf(profile.toBytes())}")

        } catch (e: Exception) {
            throw Error("read onboard profile timeout")
        }

        // The channel is compared unconditionally, unlike the local address and mesh ID, which are
        // only updated when the stored value is non-null.
        if (profile.channel!=channel){
            profile.channel = channel
            dirty = true
            debug("channel dirty")
        }

        if (profile.localAddress != null)
            if (!Arrays.equals((profile.localAddress)!!, id)) {
                profile.localAddress = id
                dirty = true
                debug("localAddress dirty")
            }

        if (profile.meshId!=null){
            if (!Arrays.equals((profile.meshId)!!, meshId)){
                profile.meshId = meshId
                dirty = true
                debug("meshId dirty")
            }
        }

        Thread.sleep(20)
        if (dirty) {


            try {
                session.call(XLinkHSCommands.enterConfigMode()).timeout(DEFAULT_TIMEOUT).retry(10).execute()
                debug("ENTER CONFIG MODE")
            } catch (e: Exception) {

                throw Error("enter config mode FAIL")
            }



            try {
                val bytes = profile.toBytes()
                debug("WRITE CONFIG")
                // The profile is serialized after all edits, so one write carries channel, local
                // address and mesh ID together.
                session.call(XLinkHSCommands.writeConfig(0, bytes, true)).retry(10).timeout(DEFAULT_TIMEOUT).execute()
                debug("WRITE CONFIG OK")
            } catch (e: Exception) {

                throw Error("write config FAIL")
            }


            Thread.sleep(20)
            try {
                // Unlike exitConfigMode, a failed exit here throws, so the caller learns the
                // device may still be in config mode.
                session.call(XLinkHSCommands.exitConfigMode()).retry(10).timeout(DEFAULT_TIMEOUT).execute()
                debug("EXIT CONFIG MODE")
            } catch (e: Exception) {

                throw Error("exit config mode FAIL")
            }

            Thread.sleep(20)
            try {
                debug("READ CONFIG")
                // Re-reading after exit replaces profile, so the summary logged below shows what
                // the device reports rather than what was sent.
                val config1 = session.call(XLinkHSCommands.readConfig(0, 12, true)).retry(10).timeout(DEFAULT_TIMEOUT).execute().result
                profile = XLinkHSOnBoardProfile( config1?.buffer)
                debug("READ CONFIG OK, profile=" + HexString.valueOf(profile.toBytes()))

            } catch (e: Exception) {

                throw Error("read onboard profile timeout")
            }


        }

        debug("===== RC Session Config =====")
        debug("Channel："+ profile.channel)
        debug("Address：" + UsbEndPoint(profile.localAddress))
        debug("Mesh ID：" +  HexString.valueOf(profile.meshId))
        debug("=============================")
       debug("Setup RC Session Config OK")
    }


    /**
     * Returns true only when the config-mode reply buffer is empty; a non-empty buffer, a null
     * reply or any exception yields false.
     */
    fun isConfigModeEnabled(session: ISession, retry: Int = 10): Boolean {
        try {
            debug("Check config mode")
            val buffer = session.call(XLinkHSCommands.readConfigMode()).timeout(DEFAULT_TIMEOUT).retry(retry).execute().result

            if (buffer != null)
                if (buffer.buffer != null) {
                    debug("Check config mode...OK: " + HexString.valueOf(buffer.buffer!!))
                    return Arrays.equals(buffer.buffer!!, ByteArray(0))
                }
            return false
        } catch (e: Exception) {
            debug("Check config mode...FAIL")
            return false
        }

    }

    /**
     * Succeeds only after okTimes consecutive replies, because a failure resets the count. The
     * loop runs while t is at most times, giving up to times+1 attempts. Example: times=5,
     * okTimes=3 with replies OK, fail, OK, OK, OK returns true on attempt five.
     */
    @Throws(XLinkProfileUtils.Error::class)
    fun ping(session: ISession, times: Int, okTimes: Int = 3): Boolean {
        var oks = 0
        var t = 0
        do {
            debug("Ping $t")
            try {
                // Each probe runs with no retries and a 500 timeout, so one lost reply counts as a
                // failure.
                session.call(XLinkHSCommands.readConfig(36, 4, true)).timeout(500L).retry(0).execute().result
                oks++
                debug("Ping...OK: $oks")
                if (oks >= okTimes) {
                    return true
                }
            } catch (e: Exception) {
                oks = 0
                debug("Ping...Fail")
            }

            t++
            Thread.sleep(20)


        } while (t <= times)

        return false
    }

    /**
     * Enters config mode, sends the mode (one of the NET_MODE_ constants), then exits; a failed
     * set throws before exit is attempted.
     */
    fun setNetworkMode(session: ISession, mode: Int) {
        enterConfigMode(session)
        try {
            debug("Set network mode: $mode")
            session.call(XLinkHSCommands.setNetMode(mode)).timeout(DEFAULT_TIMEOUT).retry(10).execute()
            debug("Set network mode: $mode")
        } catch (e: Exception) {
            throw Error("Set network mode: $mode...FAIL")
        }

        exitConfigMode(session, wait = true)
    }

    /**
     * Reads 4 from address 36 and returns the first four bytes as an unsigned 32-bit value in a
     * Long.
     */
    @Throws(Error::class)
    fun readVersion(session: ISession,retry: Int=4): Long {
        try {
            debug("read version")
            val buffer = session.call(XLinkHSCommands.readConfig(36, 4, true)).timeout(100L).retry(retry).execute().result

            // Replies shorter than 4 bytes are rejected, but the catch below rethrows this too as
            // the timeout Error.
            if (buffer?.buffer == null || buffer.buffer!!.size < 4) {

                throw Error("read version fail, invalid format")
            }
            debug("read version...OK: " + BitConvert.toU32(buffer.buffer!!,0))
            return BitConvert.toU32(buffer.buffer!!,0)

        } catch (e: Exception) {
            throw Error("read version timeout")
        }

    }
    /**
     * Sends the same read as readVersion, at address 36 with length 4, but with DEFAULT_TIMEOUT,
     * and returns the same unsigned 32-bit value.
     */
    fun setMeshOnely(session: ISession,retry: Int=10) :Long{
        try {
            debug("")
            val buffer = session.call(XLinkHSCommands.readConfig(36, 4, true)).timeout(DEFAULT_TIMEOUT).retry(retry).execute().result

            if (buffer?.buffer == null || buffer.buffer!!.size < 4) {
                throw Error("read version fail, invalid format")

            }



            return BitConvert.toU32(buffer.buffer!!,0)

        } catch (e: Exception) {
            throw Error("read version timeout")
        }
    }


    /**
     * Builds a raw 0x80 command whose payload encodes source and target IP and port; it returns
     * true whenever execute returns, and exceptions from the call propagate unwrapped.
     */
    fun openTcpChannel(session: WiFiSession, sourceIp: String,sourcePort:Int=1234 ,targetIp:String ,targetPort:Int=1234):Boolean{
        var command= XLinkHSCommand<XLinkHSExtCmdOpenTcpChannel.Result>(0x80, XLinkHSExtCmdOpenTcpChannel.Result::class.java)
        command.payload=(XLinkHSExtCmdOpenTcpChannel.param(sourceIp,sourcePort,targetIp,targetPort))
        // The length counts the payload plus 2, and the address is set to an empty array.
        command.length=(command.payload.size + 2)
        command.address=ByteArray(0)
        session.call(command).timeout(3000L).execute()
        return true
    }

    const val DEBUG = true
    /**
     * Values accepted by setNetworkMode.
     */
    const val NET_MODE_AUTO: Int = 0
    const val NET_MODE_MESH: Int = 1
    const val NET_MODE_MESH_STA: Int = 2
}
