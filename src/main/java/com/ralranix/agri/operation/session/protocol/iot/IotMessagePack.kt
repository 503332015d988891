/*
 * Carries one IoT message in each direction. create fills in the outgoing fields, and getBuffer
 * wraps them in an IotMessage stamped with the current UTC time and returns it as
 * newline-terminated JSON. setBuffer parses an incoming line as IotMessageResult, then copies its
 * subject and sender device_id and Base64-decodes its body into the same fields.
 */
package com.ralranix.agri.operation.session.protocol.iot

import android.util.Base64

import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.link.iot.model.IotMessage
import com.ralranix.agri.operation.session.link.iot.model.IotMessageResult
import com.ralranix.agri.operation.session.util.JsonUtils
import com.ralranix.agri.operation.session.util.UnixTime

/*
 * IoT message exchanged as a single line of JSON; the body is carried Base64-encoded.
 */
class IotMessagePack : IPack {


    /**
     * Only create sets this, so a pack built another way sends message_id 0.
     */
    private var inclementId: Long = 0;

    var subscribe: String? = null;
    var subject: String? = null;
    var body: ByteArray? = null;

    var device_id: String? = null

    var message: IotMessageResult? = null;

    companion object {

        fun create(
            subscribe: String,
            subject: String,
            inclementId: Long,
            body: ByteArray
        ): IotMessagePack {
            return IotMessagePack().apply {
                this.subscribe = subscribe
                this.subject = subject
                this.inclementId = inclementId
                this.body = body
            }
        }
    }


    override fun setBuffer(buffer: ByteArray) {
        // Decoded with the platform default charset before Gson parses it.
        val intro = String(buffer)
        message = JsonUtils.gson.fromJson(
            intro,
            IotMessageResult::class.java
        )

        subject = message?.subject
        device_id = message?.from?.device_id


        message?.body?.let {
            // The body is replaced only when the message has one, so a message with no body leaves
            // the earlier bytes in place.
            body = Base64.decode(it, Base64.DEFAULT)
        }
    }

    override fun getBuffer(): ByteArray {


        val message = IotMessage()
        message.message_id = inclementId
        message.to = arrayOf(IotMessage.To(subscribe))

        message.created_at = UnixTime.utcNow()
        message.subject = subject

        // NO_WRAP keeps the encoded body on one line, so the newline appended below is the only
        // line break in the output.
        message.body = Base64.encodeToString(body, Base64.NO_WRAP)

        val data = "${JsonUtils.gson.toJson(message)}\n"
        return data.toByteArray()

    }
}
