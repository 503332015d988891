/*
 * Writes a set of flag bits as one unsigned 16-bit value in a two-byte buffer. The flags are
 * final, so each change needs a new object.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class TestModeData implements BufferSerializable {
    private final int flags;

    public TestModeData(int flags) {
        this.flags = flags;
    }

    @Override
    public byte[] getBuffer() {
        BufferConverter converter = new BufferConverter(2);
        converter.putU16(flags);
        return converter.buffer();
    }

}
