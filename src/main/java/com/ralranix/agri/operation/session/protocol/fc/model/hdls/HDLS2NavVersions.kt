/*
 * Decodes a reply holding two 32-bit version numbers. setBuffer skips one leading byte, then reads
 * software and then hardware, and toString formats both through the protocol version formatter.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.hdls

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.util.BufferConverter
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKProtocolVersion as ProtocolVersion

class HDLS2NavVersions: BufferDeserializable {
    var software = 0L
    var hardware = 0L

    override fun setBuffer(buffer: ByteArray) {
        BufferConverter(buffer).let { reader->
            reader.skip(1)
            software = reader.u32
            hardware = reader.u32
        }
    }

    override fun toString(): String {
        return "(software=${ProtocolVersion.toString(software)}, hardware=${ProtocolVersion.toString(hardware)}"
    }
}
