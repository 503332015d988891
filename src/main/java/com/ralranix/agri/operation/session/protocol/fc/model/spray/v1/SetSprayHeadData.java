/*
 * Encodes eight head speeds as one unsigned byte each, giving an 8-byte payload. The array is kept
 * by reference, so later changes to it appear in getBuffer.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.v1;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SetSprayHeadData implements BufferSerializable {

    private int[] headSpeed;

    public SetSprayHeadData() {
        this(new int[8]);
    }

    public SetSprayHeadData(int[] headSpeed) {
        this.headSpeed = headSpeed;
    }

    public SetSprayHeadData setHeadSpeed(int[] headSpeed) {
        this.headSpeed = headSpeed;
        return this;
    }

    @Override
    public byte[] getBuffer() {
        BufferConverter converter = new BufferConverter(8);
        // Reads exactly indexes 0 to 7, so the array needs at least 8 entries. Any entries beyond
        // that are ignored.
        for (int i = 0; i < 8; i++) {
            converter.putU8(headSpeed[i]);
        }
        return converter.buffer();
    }
}
