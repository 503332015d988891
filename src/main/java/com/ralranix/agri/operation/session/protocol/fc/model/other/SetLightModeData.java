/*
 * Encodes a light mode setting as a one-byte payload.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.other;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;

public class SetLightModeData implements BufferSerializable {

    private int param;

    public SetLightModeData(int param) {
        this.param = param;
    }

    /**
     * Returns this, so one instance can be changed and sent again.
     */
    public SetLightModeData setParam(int param) {
        this.param = param;
        return this;
    }


    @Override
    public byte[] getBuffer() {
        // Keeps only the low 8 bits, e.g. param 0x1A5 becomes byte 0xA5.
        return new byte[]{
                (byte) (param & 0x00ff),
        };
    }
}
