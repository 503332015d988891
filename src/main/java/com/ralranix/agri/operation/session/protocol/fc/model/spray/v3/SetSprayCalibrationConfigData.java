/*
 * Encodes a calibration configuration made of a pump factor and a timestamp. Both come from the
 * constructor or the chained setters. getBuffer writes the factor as a float and then appends the
 * bytes that the Time object produces itself.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.v3;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.protocol.fc.spray.v3.model.Time;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SetSprayCalibrationConfigData implements BufferSerializable {

    private float PumpFactor;
    private Time Timestamp;

    public SetSprayCalibrationConfigData(float pumpFactor, Time timestamp) {
        PumpFactor = pumpFactor;
        Timestamp = timestamp;
    }

    public SetSprayCalibrationConfigData setPumpFactor(float pumpFactor) {
        PumpFactor = pumpFactor;
        return this;
    }

    public SetSprayCalibrationConfigData setTimestamp(Time timestamp) {
        Timestamp = timestamp;
        return this;
    }

    @Override
    public byte[] getBuffer() {
        // Twelve bytes are reserved: four for the float factor and eight more for the timestamp's
        // own buffer. A null timestamp makes this method throw NullPointerException.
        BufferConverter converter = new BufferConverter(4 + 4 * 2);
        converter.putFloat(PumpFactor);
        converter.putBytes(Timestamp.getBuffer());
        return converter.buffer();
    }
}
