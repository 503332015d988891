/*
 * Holds an authentication result and optional cause; its IPack buffer methods return an empty
 * array and ignore input, so neither field travels through them.
 */
package com.ralranix.agri.operation.session.link.iot.model

import com.ralranix.agri.operation.session.core.IPack

class IotAuthResult : IPack {
    var result: String = ""
    var cause: String? = null


    override fun toString(): String {
        return "IotAuthResult(result='$result', cause=$cause)"
    }

    override fun getBuffer(): ByteArray {
        return byteArrayOf()
    }

    override fun setBuffer(buffer: ByteArray) {
    }
}
