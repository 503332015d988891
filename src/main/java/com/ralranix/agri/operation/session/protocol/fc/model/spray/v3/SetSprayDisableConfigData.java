/*
 * Encodes the number of disabled spray segments into a four-byte payload.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.v3;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SetSprayDisableConfigData implements BufferSerializable {

    public int segmentCount;

    public SetSprayDisableConfigData(int segmentCount) {
        this.segmentCount = segmentCount;
    }

    public SetSprayDisableConfigData setSegmentCount(int segmentCount) {
        this.segmentCount = segmentCount;
        return this;
    }

    @Override
    public byte[] getBuffer() {
        // Four bytes are reserved but only byte 0 is written, holding the count; the other three
        // bytes are not set here.
        BufferConverter converter = new BufferConverter(1 + 3);
        converter.putU8(segmentCount);
        return converter.buffer();
    }
}
