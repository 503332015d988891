/*
 * Builds a one-byte payload that holds only a system mode.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.v5;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;

public class SetSprayControlData implements BufferSerializable {

    public int SystemMode;

    public SetSprayControlData(int SystemMode) {
        this.SystemMode = SystemMode;
    }

    @Override
    public byte[] getBuffer() {
        byte[] result = new byte[1];
        // The narrowing cast keeps the low 8 bits, so a mode of 257 is sent as 1 and 255 becomes
        // the byte -1.
        result[0] = (byte) SystemMode;
        return result;
    }
}
