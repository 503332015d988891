/*
 * Builds the outgoing payload that sets a pump calibration factor together with a Time stamp. The
 * setters return this, so calls can be chained before getBuffer writes the two values in order.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.v5;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.protocol.fc.spray.v5.model.Time;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SetSprayCalibrationConfigData implements BufferSerializable {

    public float PumpFactor;
    public Time Timestamp;

    public SetSprayCalibrationConfigData() {

    }

    public SetSprayCalibrationConfigData(float PumpFactor, Time Timestamp) {
        this.PumpFactor = PumpFactor;
        this.Timestamp = Timestamp;
    }

    public SetSprayCalibrationConfigData setPumpFactor(float pumpFactor) {
        this.PumpFactor = pumpFactor;
        return this;
    }

    public SetSprayCalibrationConfigData setTimestamp(Time timestamp) {
        this.Timestamp = timestamp;
        return this;
    }

    @Override
    public byte[] getBuffer() {
        // The float is written first and the Time's own bytes follow it. Timestamp must be set
        // before this call because its getBuffer is invoked directly, and both values must fit in
        // the 12 bytes allocated here.
        int bufferSize = 12;
        BufferConverter converter = new BufferConverter(bufferSize);

        converter.putFloat(PumpFactor);
        converter.putBytes(Timestamp.getBuffer());

        return converter.buffer();
    }

}
