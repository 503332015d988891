/*
 * Carries a JSON string as an IPack: getBuffer encodes it to UTF-8 bytes, setBuffer decodes bytes
 * back into json, and create builds one from a string.
 */
package com.ralranix.agri.operation.session.link.iot.model

import com.ralranix.agri.operation.session.core.IPack

class IotAuthPack : IPack {
    var json: String = ""

    override fun getBuffer(): ByteArray = json.toByteArray()
    override fun setBuffer(buffer: ByteArray) {
        json = String(buffer)
    }

    companion object {
        fun create(json: String): IotAuthPack {
            return IotAuthPack().apply { this.json = json }
        }
    }
}
