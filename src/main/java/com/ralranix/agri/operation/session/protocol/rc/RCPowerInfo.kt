package com.ralranix.agri.operation.session.protocol.rc

import com.ralranix.agri.operation.session.protocol.BufferDeserializable
import com.ralranix.agri.operation.session.util.BufferConverter

/**
 * Fields are read in order as four U16 values from the start of the buffer.
 */
class RCPowerInfo {
    /**
     * total bytes: 8
     * 1. bus_v	U16 Battery output voltage(U15.1V)
     * 2. bat_v	U16 battery voltage(U15.1V)
     * 3. bus_i	U16 battery output current (84single module based on the SUMMARY request)
     * 4. bat_i	U16 battery current (84 batches are required and added based on the module return)
     */
    class Result : BufferDeserializable {
        /**
         * Voltages are in tenths of a volt per the U15.1 format, so 125 means 12.5 V.
         */
        var bus_v: Int = 0 // U15.1V
        var bat_v: Int = 0 // U15.1V
        var bus_i: Int = 0 // U16 battery output current (84single module based on the SUMMARY request)
        var bat_i: Int = 0 // U16 battery current (84 batches are required and added based on the module return)

        override fun setBuffer(buffer: ByteArray) {
            // Fewer than 8 bytes cannot hold the four fields; extra bytes are ignored.
            if (buffer.isEmpty() || buffer.size < 8) {
                throw RuntimeException("invalid result buffer cloumns: ${buffer.size}")
            }

            val converter = BufferConverter(buffer)
            this.bus_v = converter.getU16()
            this.bat_v = converter.getU16()
            this.bus_i = converter.getU16()
            this.bat_i = converter.getU16()
        }
    }
}
