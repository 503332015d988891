/*
 * Decodes a radar module inventory reply into a list of RadarModule records, one for each entry
 * the header counts. setBuffer reads the header, then builds each RadarModule from consecutive
 * bytes in wire order and appends it to radarModules. toString prints the header followed by every
 * module, with each module id shown as hex. The list is never cleared, so calling setBuffer twice
 * on one instance accumulates modules from both buffers.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.hdls

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.util.BufferConverter
import com.ralranix.agri.operation.session.util.HexString

class HDLS2RadarModuleInfo: BufferDeserializable {
    var subCmd = 0
    var radarNumber = 0
    var radarModules = mutableListOf<RadarModule>()

    override fun setBuffer(buffer: ByteArray) {
        BufferConverter(buffer).let { reader->
            subCmd = reader.u8
            radarNumber = reader.u8
            // The header is subCmd and count, one byte each, plus three skipped bytes, so module
            // records begin at offset 5.
            reader.skip(3)
            // Each record is 29 bytes (12+1+1+1+4+4+2+2+1+1), so a count of 2 expects 5 + 58 = 63
            // bytes. The count is not checked against the buffer length.
            for ( i in 0 until radarNumber ) {
                RadarModule().also { module->
                    module.moduleId = reader.getBytes(12)
                    module.moduleType = reader.u8
                    module.moduleIndex = reader.u8
                    module.moduleNo = reader.u8
                    module.hardwareVersion = reader.u32
                    module.softwareVersion = reader.u32
                    module.dataSize = reader.u16
                    module.moduleTimeout = reader.u16
                    module.can_id = reader.u8
                    module.status = reader.u8
                    radarModules.add( module )
                }
            }
        }
    }

    override fun toString(): String {
        return "HDLS2RadarInfo(subCmd=$subCmd, radarNumber=$radarNumber, radars=$radarModules)"
    }

    class RadarModule {
        var moduleId = ByteArray(12)
        var moduleType = 0
        var moduleIndex = 0
        var moduleNo = 0
        var hardwareVersion = 0L
        var softwareVersion = 0L
        var dataSize = 0
        var moduleTimeout = 0
        var can_id = 0
        var status = 0

        override fun toString(): String {
            return "Radar(moduleId=${HexString.valueOf(moduleId)}, ModuleType=$moduleType, ModuleIndex=$moduleIndex, ModuleNo=$moduleNo, HardwareVersion=$hardwareVersion, SoftwareVersion=$softwareVersion, DataSize=$dataSize, ModuleTimeout=$moduleTimeout, can_id=$can_id, Status=$status)"
        }


    }

}
