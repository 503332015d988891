/*
 * Packs wp_current_status as a single unsigned 16-bit value, which fills the two-byte request
 * buffer exactly.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.surcamera;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class GetCameraStatusData implements BufferSerializable {
    public int wp_current_status;

    @Override
    public byte[] getBuffer() {
        BufferConverter bufferConverter = new BufferConverter(2);
        bufferConverter.putU16(this.wp_current_status);
        return bufferConverter.buffer();
    }

}
