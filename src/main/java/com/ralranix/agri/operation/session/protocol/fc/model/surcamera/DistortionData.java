/*
 * Sends the state value as a single unsigned byte, which makes up the whole one-byte outbound
 * buffer.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.surcamera;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class DistortionData implements BufferSerializable {
    public int state;

    @Override
    public byte[] getBuffer() {
        BufferConverter bufferConverter = new BufferConverter(1);
        bufferConverter.putU8(this.state);
        return bufferConverter.buffer();
    }

}
