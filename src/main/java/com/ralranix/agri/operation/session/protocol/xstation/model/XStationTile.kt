/*
 * Requests one orthophoto tile: the url and params go out as Gson JSON, and the image comes back
 * as raw bytes that are stored without being parsed.
 */
package com.ralranix.agri.operation.session.protocol.xstation.model

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.JsonUtils

/** One map tile (x, y, z) of the XStation's orthophoto; data holds the image bytes. */
class XStationTile : XStationRequest("/tile"), BufferSerializable, BufferDeserializable {

    /** The reply's raw bytes; null until a reply is read, or when the reply is empty. */
    @Transient
    var data: ByteArray? = null

    override fun getBuffer(): ByteArray = JsonUtils.gson.toJson(this).toByteArray()

    override fun setBuffer(buffer: ByteArray) {
        // The reply array is kept by reference, and an empty one is stored as null.
        data = if (buffer.isEmpty()) null else buffer
    }
}
