/*
 * Runs the IoT protocol over a RemoteLink: it authenticates with a list of subscriptions, wraps FC
 * commands into message packs and matches incoming packs back to waiting responses. send() hands
 * each command a response object and pushes the pack out. onReceived() fills that same object when
 * the reply arrives: auth replies go into the single authResponse, and FC replies go into the
 * response keyed by command code. setSubscribes and setAccountSession must be called before
 * initConfig, because they decide whether it authenticates and which way.
 */
package com.ralranix.agri.operation.session.session

import android.util.Log
import android.util.SparseArray
import com.ralranix.agri.operation.session.core.ICommand
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.core.IResponse
import com.ralranix.agri.operation.session.core.IotMessagePackListener
import com.ralranix.agri.operation.session.core.OnReceivedIotMessagePushListener
import com.ralranix.agri.operation.session.link.Link
import com.ralranix.agri.operation.session.link.iot.IotUtils
import com.ralranix.agri.operation.session.link.iot.RemoteEndPoint
import com.ralranix.agri.operation.session.link.iot.RemoteLink
import com.ralranix.agri.operation.session.link.iot.model.IotAuth
import com.ralranix.agri.operation.session.link.iot.model.IotAuth2
import com.ralranix.agri.operation.session.link.iot.model.IotAuthPack
import com.ralranix.agri.operation.session.link.iot.model.IotAuthResult
import com.ralranix.agri.operation.session.protocol.fc.FCCommand
import com.ralranix.agri.operation.session.protocol.iot.IotAuth2Command
import com.ralranix.agri.operation.session.protocol.iot.IotAuthCommand
import com.ralranix.agri.operation.session.protocol.iot.IotCommands
import com.ralranix.agri.operation.session.protocol.iot.IotMessagePack
import com.ralranix.agri.operation.session.util.HexString
import com.ralranix.agri.operation.session.util.Magic
import com.ralranix.agri.operation.session.util.UnixTime
import java.security.SecureRandom

class RemoteSession(private val link: Link) : BaseSession(link) {

    private var subscribes: List<String> = arrayListOf()
    private var messagePackListener: IotMessagePackListener? = null
    private var onReceivedIotMessagePushListener: OnReceivedIotMessagePushListener? = null

    /**
     * Shared by both auth command types: send() resets it and onReceived() fills it from the auth
     * pack's JSON.
     */
    private var authResponse = Response()
    private val random by lazy { SecureRandom() }
    private var fcCommandResponses: MutableMap<String, SparseArray<IResponse>> = mutableMapOf()
    private var accountSession: IotUtils.AccountSession? = null

    override fun initConfig() {
        // With no subscriptions no auth is sent at all; an account session selects sendAuth2 over
        // the client-secret signature scheme.
        if (subscribes.isNotEmpty()) {
            //  使用老认证
            if (accountSession == null) sendAuth(subscribes)
            else sendAuth2(subscribes)
        }
    }

    fun setSubscribes(subscribes: List<String>) {
        this.subscribes = subscribes
    }

    fun setAccountSession(session: IotUtils.AccountSession?) {
        accountSession = session
    }

    private fun sendAuth(subscribes: List<String>) {

        val clientId = RemoteLink.mClientId
        val clientSecret = RemoteLink.mClientSecret

        val timestamp = UnixTime.utcNow()
        // The nonce is the timestamp text followed by a random number from 0 to 65534, and the
        // signed text is the timestamp followed by the nonce: timestamp 1000 and random 123 give
        // nonce 1000123 and signed text 10001000123.
        val nonce = timestamp.toString() + random.nextInt(65535).toString()
        val signature = HexString.valueOf(Magic.HmacSHA1(clientSecret, timestamp.toString() + nonce), "")

        val auth = IotAuth()
        auth.client_id = clientId
        auth.timestamp = timestamp
        auth.nonce = nonce
        auth.signature = signature
        auth.subscribe = subscribes

        val authCommand = call(IotCommands.sendAuth(auth))
        // A null result or a result with a cause throws, and the exception propagates out of
        // initConfig, so the caller sees the authentication as failed.
        val authResult = authCommand.timeout(10000).retry(5).execute().result
                ?: throw NullPointerException("iotAuthResult")
        if (authResult.cause != null) throw RuntimeException("iot auth failed: ${authResult.cause}")
    }

    private fun sendAuth2(subscribes: List<String>) {
        val auth2 = IotAuth2()
        auth2.account = "app-sample-user"
        auth2.session = accountSession?.session ?: ""
        // The only subject requested is the one send() stamps on outgoing FC packs and
        // onReceived() routes back to responses.
        auth2.subject = arrayListOf(SUBJECT_APP_FC_COMMAND)
        auth2.subscribe = subscribes.toMutableList()

        val command = call(IotCommands.sendAuth2(auth2)).timeout(2000L)
        // A single attempt with a 2 second timeout; a null result or a non-null cause is treated as
        // failure, and the buffer is logged without being checked.
        val result = command.execute().result ?: throw NullPointerException("iotAuthResult")
        val buffer = result.buffer
        Log.d("iot auth result", String(buffer))
        if (result.cause != null) throw RuntimeException("iot auth failed: ${result.cause}")
        return
    }

    override fun send(command: ICommand<*>, endPoint: IEndPoint?): IResponse {
        // Every branch below that sends goes through RemoteLink.sendTo, so any other link type is
        // rejected up front.
        if (link !is RemoteLink) throw IllegalArgumentException("link must be RemoteLink")
        return when (command) {
            is FCCommand<*> -> {
                val response = getResponse(command.cmd)
                // The response is looked up by command code and cleared before sending, so a
                // result left from an earlier call with the same code is not returned for this
                // one.
                response.reset()

                // Without a RemoteEndPoint there is no fcId to address, so the cleared response is
                // returned and nothing is sent.
                if (endPoint !is RemoteEndPoint) return response
                // The counter is incremented before use, so the first pack carries id 1; the reply
                // is matched by command code, not by this id.
                inclementId++
                val pack = IotMessagePack.create(endPoint.fcId, SUBJECT_APP_FC_COMMAND, inclementId, command.buffer)
                link.sendTo(pack)
                response
            }
            is IotAuthCommand -> {
                authResponse.reset()
                link.sendTo(command)
                authResponse
            }
            is IotAuth2Command -> {
                authResponse.reset()
                link.sendTo(command)
                authResponse
            }
            else -> {
                // Command types not handled here get getDefaultResponse() and are not sent.
                getDefaultResponse()
            }
        }
    }

    private var inclementId = 0L

    override fun onReceived(pack: IPack, endPoint: IEndPoint?) {
        try {
            when (pack) {
                is IotAuthPack -> {

                    Log.d("iot auth", pack.json)
                    // Completes authResponse, the object send() returned for the pending auth
                    // command.
                    authResponse.setResult(pack.json!!.toByteArray())
                }
                is IotMessagePack -> {
                    // A null body is parsed as an empty array.
                    val commandPack = FCCommand.from(pack.body ?: ByteArray(0))
                    val cmd = commandPack.cmd
                    val data = commandPack.data

                    when (pack.subject) {
                        SUBJECT_APP_FC_COMMAND -> {
                            messagePackListener?.onMessage(pack)
                            // Writes the reply data into the response registered under the reply's
                            // command code, which is the object send() handed out for that code.
                            getResponse(cmd).result = data
                        }
                        // UAVDP messages are parsed but otherwise dropped.
                        SUBJECT_UAVDP -> {
                        }
                    }
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Returns the response for a command id under an fcId, creating the inner SparseArray and the
     * Response, with its id set, on first use; repeated calls with the same pair return the same
     * object.
     */
    private fun getFcCommandResponse(fcId: String, commandId: Int): IResponse {
        var responses = fcCommandResponses[fcId]
        if (responses == null) {
            responses = SparseArray()
            fcCommandResponses[fcId] = responses
        }
        if (responses[commandId] == null) {
            val response = Response().apply {
                id = commandId
            }
            responses.put(commandId, response)
        }
        return responses[commandId]
    }

    fun setOnReceivedIotMessagePushListener(listener: OnReceivedIotMessagePushListener?) {
        onReceivedIotMessagePushListener = listener
    }

    fun setIotMessagePackListener(listener: IotMessagePackListener?) {
        messagePackListener = listener
    }

    companion object {
        private const val SUBJECT_APP_FC_COMMAND = "APP_FC_COMMAND"
        private const val SUBJECT_UAVDP = "UAVDP"

        private const val SUBJECT_MOBILE = "subject_mobile"
    }
}
