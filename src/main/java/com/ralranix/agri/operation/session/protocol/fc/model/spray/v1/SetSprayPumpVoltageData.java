/*
 * Encodes a single pump voltage as a 16-bit value at the start of a 4-byte payload. The setter
 * returns this so that calls can be chained.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.v1;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SetSprayPumpVoltageData implements BufferSerializable {

    private int voltage;

    public SetSprayPumpVoltageData(int voltage) {
        this.voltage = voltage;
    }

    public SetSprayPumpVoltageData setVoltage(int voltage) {
        this.voltage = voltage;
        return this;
    }

    @Override
    public byte[] getBuffer() {
        BufferConverter converter = new BufferConverter(4);
        // Only the first two bytes are written. The other two are left as the converter created
        // them.
        converter.putU16(voltage);
        return converter.buffer();
    }
}
