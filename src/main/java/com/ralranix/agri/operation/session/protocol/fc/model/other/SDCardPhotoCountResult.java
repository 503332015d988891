/*
 * Parses a reply carrying a 32-byte task name followed by a signed 32-bit photo count.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.other;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SDCardPhotoCountResult implements BufferDeserializable {
    public static final int LEN = 32;
    public byte[] taskName = new byte[LEN];
    public long count;

    @Override
    public void setBuffer(byte[] buffer) {
        // Null leaves the previous values; otherwise 36 bytes are read with no length check first.
        if (buffer == null) {
            return;
        }
        BufferConverter converter = new BufferConverter(buffer);
        this.taskName = converter.getBytes(LEN);
        // Read as signed, so the long can hold a negative count.
        this.count = converter.getS32();
    }
}
