/*
 * Encodes eight pump flow values as two bytes each, giving a 16-byte payload. The default
 * constructor supplies eight zeros, and the array is kept by reference.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.v1;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SetSprayPumpData implements BufferSerializable {

    private int[] pumpFlows;

    public SetSprayPumpData() {
        this(new int[8]);
    }

    public SetSprayPumpData(int[] pumpFlows) {
        this.pumpFlows = pumpFlows;
    }

    public SetSprayPumpData setPumpFlows(int[] pumpFlows) {
        this.pumpFlows = pumpFlows;
        return this;
    }

    @Override
    public byte[] getBuffer() {
        BufferConverter converter = new BufferConverter(16);
        // Needs at least 8 entries. The 16-byte size equals 8 entries times 2 bytes each, so the
        // loop fills the whole buffer.
        for (int i = 0; i < 8; i++) {
            converter.putU16(pumpFlows[i]);
        }
        return converter.buffer();
    }
}
