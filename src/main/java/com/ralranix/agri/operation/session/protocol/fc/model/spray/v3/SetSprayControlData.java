/*
 * Encodes a system mode as a one-byte payload, and the cast keeps only the low 8 bits, so mode 256
 * goes out as 0.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.v3;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;

public class SetSprayControlData implements BufferSerializable {

    private int SystemMode;

    public SetSprayControlData(int systemMode) {
        SystemMode = systemMode;
    }

    public SetSprayControlData setSystemMode(int systemMode) {
        SystemMode = systemMode;
        return this;
    }

    @Override
    public byte[] getBuffer() {
        return new byte[]{(byte) SystemMode};
    }
}
