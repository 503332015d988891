/*
 * Parses a buffer of 9-byte module records into a list of type and version entries. The list's
 * contents are replaced on each call whose buffer holds at least one whole record.
 */
package com.ralranix.geo.xstation.device.model.rc

import com.ralranix.agri.operation.session.util.BufferConverter
import com.ralranix.agri.operation.session.protocol.BufferDeserializable

import java.util.ArrayList

class RCModule : BufferDeserializable {
    var list: ArrayList<RCModuleBean> = ArrayList()

    class RCModuleBean {
        var type: Int = 0
        var hardwareVersion: Long = 0
        var softwareVersion: Long = 0
    }

    override fun setBuffer(buffer: ByteArray) {
        val bufferConvert = BufferConverter(buffer)
        // each module entry is 9 bytes: u8 type, u32 hardware version, u32 software version
        val size = buffer.size / 9
        // A buffer shorter than 9 bytes returns here before clear, so the earlier list is kept.
        if (size == 0) {
            return
        }
        list.clear()
        for (i in 0 until size) {
            val bean = RCModuleBean()
            bean.type = bufferConvert.u8
            bean.hardwareVersion = bufferConvert.u32
            bean.softwareVersion = bufferConvert.u32
            list.add(bean)
        }
    }

}
