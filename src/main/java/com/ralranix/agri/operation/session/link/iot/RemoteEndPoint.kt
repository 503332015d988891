/*
 * Turns a flight controller id into the address bytes that a session sends to.
 */
package com.ralranix.agri.operation.session.link.iot

import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.util.HexString

/** A drone reached through the IoT server, named by its flight controller id. */
class RemoteEndPoint(val fcId: String) : IEndPoint {

    /** The id's bytes when it is hex text; otherwise its UTF-8 bytes. */
    override fun getAddress(): ByteArray {
        return try {
            // Dashes are removed first, so "0A-1B" is converted as "0A1B". A null from the
            // converter gives an empty array, not the text bytes.
            HexString.toBytes(fcId.replace("-", "")) ?: ByteArray(0)
        } catch (e: Exception) {
            fcId.toByteArray()
        }
    }

    override fun toString(): String = "RemoteEndPoint(fcId=$fcId)"
}
