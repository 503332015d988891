/*
 * Builds a two-byte photo request that holds the photo count as an unsigned 16-bit value.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.surcamera;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class TakePhotoData implements BufferSerializable {
    public int takephoto_num;

    @Override
    public byte[] getBuffer() {
        // Two bytes fit exactly the single putU16 below.
        BufferConverter bufferConverter = new BufferConverter(2);
        bufferConverter.putU16(takephoto_num);
        return bufferConverter.buffer();
    }
}
