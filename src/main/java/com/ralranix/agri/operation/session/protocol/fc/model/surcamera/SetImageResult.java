/*
 * Parses an image-settings reply. It reads an unsigned 16-bit JPEG quality followed by an unsigned
 * 32-bit saturation.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.surcamera;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SetImageResult implements BufferDeserializable {

    public int jpegQual;
    /**
     * Stored as a long because an unsigned 32-bit value can exceed the range of an int.
     */
    public long saturation;

    @Override
    public void setBuffer(byte[] buffer) {
        // A null or empty reply is ignored and both fields keep their prior values.
        if (buffer == null)
            return;
        if (buffer.length <= 0)
            return;
        BufferConverter bufferConverter = new BufferConverter(buffer);
        jpegQual = bufferConverter.getU16();
        saturation = bufferConverter.getU32();
    }
}
