/*
 * Decodes an inbound reply by reading its first unsigned 16-bit value into afEnabled; any later
 * bytes are not read.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.surcamera;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class AFResult implements BufferDeserializable {
    public int afEnabled;

    @Override
    public void setBuffer(byte[] bytes) {
        // Null or empty input returns early, so afEnabled keeps its previous value.
        if (bytes == null || bytes.length <= 0) {
            return;
        }
        BufferConverter bufferConverter = new BufferConverter(bytes);
        this.afEnabled = bufferConverter.getU16();
    }

}
