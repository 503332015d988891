/*
 * Defines the wire layouts for one calibration exchange. Param packs a single command value into
 * an 8-byte request buffer. Result reads an image count, a status byte and a 16-bit error code
 * from a reply of at least 8 bytes.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.xsense

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.protocol.BufferSerializable
import com.ralranix.agri.operation.session.util.BufferConverter

class XSenseCalibration {

    class Param : BufferSerializable {

        companion object {
            val STOP = 0
            var START = 1
            var STATUS = 2
            var START_AUTO = 5
        }

        // One of the companion command values (STOP, START, STATUS, START_AUTO)
        var need_calibration: Int = 0

        constructor(need_calibration: Int) {
            this.need_calibration = need_calibration
        }

        override fun getBuffer(): ByteArray {

                // Only the first byte is written; the other seven stay as BufferConverter
                // allocated them.
                val b = BufferConverter(8)

                b.putU8(need_calibration)
                b.offset(1);

                return b.buffer()
            }
    }

    class Result : BufferDeserializable {


        var current_img_num: Int = 0;
        var Calib_status: Int = 0
        var calibrate_error: Int = 0

        override fun setBuffer(buffer: ByteArray) {

            // A reply shorter than 8 bytes is ignored, and all three fields keep their previous
            // values.
            if (buffer.size >= 8) {
                val b = BufferConverter(buffer)

                current_img_num = b.u8

                Calib_status = b.u8
                // Read after the two single bytes, so the error code comes from bytes 2 and 3 of
                // the reply.
                calibrate_error = b.u16
            }

        }
    }

}
