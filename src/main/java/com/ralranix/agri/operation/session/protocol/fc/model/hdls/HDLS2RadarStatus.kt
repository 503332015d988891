/*
 * Decodes per-radar distance readings. The header is subCmd plus a 32-bit radar count. Each radar
 * then has a 4-byte head, followed by `lines` 16-bit distances that are stored into a ten-slot
 * array. The companion holds direction codes 1 to 4.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.hdls

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.util.BufferConverter

class HDLS2RadarStatus: BufferDeserializable {
    companion object {
        const val FRONT = 1
        const val LEFT = 2
        const val BACK = 3
        const val RIGHT = 4
    }
    var subCmd = 0
    var radarNumber = 0
    var radars = mutableListOf<RadarStatus>()

    override fun setBuffer(buffer: ByteArray) {
        BufferConverter(buffer).let { reader->
            subCmd = reader.u8
            radarNumber = reader.u32.toInt()
            // Caps the loop by assuming each radar takes at least its 4-byte head. A 25-byte
            // buffer allows (25-5)/4 = 5 radars, so a count of 7 decodes only 5. A count that
            // turns negative through toInt decodes none.
            val maxRadars = ((buffer.size - 5) / 4).coerceAtLeast(0)
            for (i in 0 until radarNumber.coerceIn(0, maxRadars)) {
                radars += RadarStatus().also {
                    it.canId = reader.u8
                    it.status = reader.u8
                    it.lines = reader.u8
                    reader.skip(1)
                    // Every distance is read, even past ten, so the reader stays aligned with the
                    // next radar; values beyond index 9 are dropped.
                    for ( j in 0 until it.lines ) {
                        val distance = reader.u16
                        if ( j < it.distances.size ) {
                            it.distances[j] = distance
                        }
                    }
                }

            }
        }
    }

    override fun toString(): String {
        return "HDLS2RadarStatus(subCmd=$subCmd, radarNumber=$radarNumber, radars=$radars)"
    }

    class RadarStatus {
        var canId = 0
        var status = 0
        var lines = 0
        var distances = IntArray(10)

        override fun toString(): String {
            return "(canId=$canId, status=$status, lines=$lines, distances=${distances.contentToString()})"
        }
    }
}
