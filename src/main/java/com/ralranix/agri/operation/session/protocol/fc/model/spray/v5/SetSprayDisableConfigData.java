/*
 * Builds a 4-byte payload whose first position holds the disabled-segment count as one putU8.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.v5;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SetSprayDisableConfigData implements BufferSerializable {

    private int segmentCount;

    public SetSprayDisableConfigData(int segmentCount) {
        this.segmentCount = segmentCount;
    }

    @Override
    public byte[] getBuffer() {
        int bufferSize = 4;
        BufferConverter converter = new BufferConverter(bufferSize);

        // Only this first byte is written; the other three positions are left as the converter
        // allocated them.
        converter.putU8(segmentCount);

        return converter.buffer();
    }
}
