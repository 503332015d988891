/*
 * Encodes eight head speeds as an 8-byte payload, one unsigned byte per head.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.v2;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SprayHeadData implements BufferSerializable {

    private int[] headSpeed;

    public SprayHeadData(int[] headSpeed) {
        this.headSpeed = headSpeed;
    }

    public SprayHeadData() {
        // The no-argument form sends eight zero speeds.
        this(new int[8]);
    }

    @Override
    public byte[] getBuffer() {
        BufferConverter converter = new BufferConverter(8 * 1);
        // The loop always reads indices 0 to 7, so a shorter array throws
        // ArrayIndexOutOfBoundsException and any entries after the eighth are ignored.
        for (int i = 0; i < 8; i++) {
            converter.putU8(headSpeed[i]);
        }
        return converter.buffer();
    }
}
