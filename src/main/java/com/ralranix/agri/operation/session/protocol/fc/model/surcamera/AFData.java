/*
 * Serializes the single afEnabled setting as one unsigned 16-bit value into a two-byte outbound
 * buffer.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.surcamera;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class AFData implements BufferSerializable {
    public int afEnabled;

    @Override
    public byte[] getBuffer() {
        // Capacity 2 matches the one U16 value written below.
        BufferConverter bufferConverter = new BufferConverter(2);
        bufferConverter.putU16(this.afEnabled);
        return bufferConverter.buffer();
    }

}
