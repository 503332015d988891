/*
 * Serializes an update notification as its type code, written with putU32 into a BufferConverter.
 * The companion constants 0, 1 and 2 are the type values defined here.
 */
package com.ralranix.agri.operation.session.protocol.xrtk.model

import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferConverter

class UpdateNotification(val type: Int) : BufferSerializable {


    override fun getBuffer(): ByteArray {
            val data = BufferConverter(32)
            data.putU32(type)
            return data.buffer()
        }

    companion object {
        val UPDATE_XRTK = 0
        val UPDATE_DT = 1
        val UPDATE_4G = 2
    }
}
