/*
 * Builds the 4-byte emulator query payload, in which only the first byte, the start flag, is
 * written.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * Emulator query on command 44: the 4-byte short frame of {@link SetEmulatorData} with no data
 * set, whose first byte is the start flag to check.
 */
public class EmulatorStatusData implements BufferSerializable {
    public int Start;

    public EmulatorStatusData(int start) {
        this.Start = start;
    }

    @Override
    public byte[] getBuffer() {
        // The converter is sized to four bytes, but only one U8 is put into it.
        return new BufferConverter(4).putU8(Start).buffer();
    }
}
