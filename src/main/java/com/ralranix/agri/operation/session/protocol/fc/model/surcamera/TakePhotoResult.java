/*
 * Parses the photo reply, reading its first two bytes as an unsigned 16-bit photo count.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.surcamera;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class TakePhotoResult implements BufferDeserializable {
    public int photo_num;

    @Override
    public void setBuffer(byte[] buffer) {
        // A null or empty reply returns early and leaves photo_num unchanged.
        if (buffer == null)
            return;
        if (buffer.length <= 0)
            return;
        BufferConverter bufferConverter = new BufferConverter(buffer);
        photo_num = bufferConverter.getU16();
    }
}
