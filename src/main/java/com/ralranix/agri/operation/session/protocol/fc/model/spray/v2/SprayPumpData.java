/*
 * Encodes eight pump flows as a 16-byte payload, two bytes per pump in index order.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.v2;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SprayPumpData implements BufferSerializable {

    private int[] pumpFlows;

    public SprayPumpData(int[] pumpFlows) {
        this.pumpFlows = pumpFlows;
    }

    public SprayPumpData() {
        // The no-argument form sends eight zero flows.
        this(new int[8]);
    }

    @Override
    public byte[] getBuffer() {
        BufferConverter converter = new BufferConverter(8 * 2);
        // Indices 0 to 7 are always read, so the array needs at least eight entries and any extra
        // entries are dropped.
        for (int i = 0; i < 8; i++) {
            converter.putU16(pumpFlows[i]);
        }
        return converter.buffer();
    }
}
