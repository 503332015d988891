/*
 * Sends the second-version sign-in as a single JSON line made with Gson. IotCommand receives the
 * reply type so that it can decode the answer, and the command itself is never read from bytes.
 */
package com.ralranix.agri.operation.session.protocol.iot

import com.ralranix.agri.operation.session.core.IPack
import com.ralranix.agri.operation.session.link.iot.model.IotAuth2
import com.ralranix.agri.operation.session.link.iot.model.IotAuthResult
import com.ralranix.agri.operation.session.util.JsonUtils

/**
 * Second-version (account session) sign-in to the IoT server; sent on the link as one line of
 * JSON, the reply decodes as an [IotAuthResult].
 */
class IotAuth2Command(val auth: IotAuth2) : IotCommand<IotAuthResult>(IotAuthResult::class.java), IPack {

    /**
     * The newline ends the record, and toByteArray encodes the text as UTF-8.
     */
    override fun getBuffer(): ByteArray = "${JsonUtils.gson.toJson(auth)}\n".toByteArray()

    /** A command is only sent; what comes back is read by [onResult]. */
    override fun setBuffer(buffer: ByteArray) {
        throw UnsupportedOperationException("IotAuth2Command is not read from bytes")
    }
}
