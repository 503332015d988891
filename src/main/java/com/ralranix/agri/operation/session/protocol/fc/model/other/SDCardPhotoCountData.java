/*
 * Builds a request payload that is exactly 32 bytes of task name.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.other;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SDCardPhotoCountData implements BufferSerializable {
    public static final int LEN = 32;
    public byte[] taskName = new byte[LEN];

    @Override
    public byte[] getBuffer() {
        BufferConverter converter = new BufferConverter(LEN);
        // Always copies LEN bytes, so taskName must hold at least 32; a shorter array throws
        // ArrayIndexOutOfBoundsException and extra bytes are dropped.
        for (int i = 0; i < LEN; i++) {
            converter.putU8(taskName[i]);
        }
        return converter.buffer();
    }
}
