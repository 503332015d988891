/*
 * Carries the calibration-mode spreader payload, a 4-byte block whose first byte is the
 * calibration time. The only constructor requires a time, so an instance always starts with a
 * value.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.spread.model;

import com.ralranix.agri.operation.session.util.BufferConverter;

public class SpreadMode6ControlData extends SpreadControlData {

    public int CalibrationTime;

    public SpreadMode6ControlData(int time) {
        CalibrationTime = time;
    }

    @Override
    public byte[] getBuffer() {
        // Only the first of the 4 bytes is written. The remaining three are left as the converter
        // created them.
        BufferConverter converter = new BufferConverter(4);
        converter.putU8(CalibrationTime);
        return converter.buffer();
    }

    @Override
    public void setBuffer(byte[] buffer) {
        checkBuffer(buffer, 4);
        BufferConverter converter = new BufferConverter(buffer);
        CalibrationTime = converter.getU8();
    }
}
