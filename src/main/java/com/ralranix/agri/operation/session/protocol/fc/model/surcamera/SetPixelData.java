/*
 * Builds a one-byte request that carries only the resolution mode, written as an unsigned 8-bit
 * value.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.surcamera;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SetPixelData implements BufferSerializable {
    public int resolution_mode;

    @Override
    public byte[] getBuffer() {
        // The buffer is sized exactly for the single unsigned byte that follows.
        BufferConverter bufferConverter = new BufferConverter(1);
        bufferConverter.putU8(resolution_mode);
        return bufferConverter.buffer();
    }
}
