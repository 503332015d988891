/*
 * Converts work-mode settings to and from a 9-byte layout: two signed 32-bit values, then an
 * unsigned byte for the camera type.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.surcamera;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class WorkModeData implements BufferSerializable, BufferDeserializable {
    public int workparrtern;
    public int mode;
    public int cameraType;

    @Override
    public byte[] getBuffer() {
        // The size is 4 + 4 + 1 = 9, matching the two putS32 calls and the one putU8 call.
        BufferConverter bufferConverter = new BufferConverter(9);
        bufferConverter.putS32(workparrtern);
        bufferConverter.putS32(mode);
        bufferConverter.putU8(cameraType);
        return bufferConverter.buffer();
    }

    @Override
    public void setBuffer(byte[] buffer) {
        // A null or empty buffer returns early, leaving the previous field values in place.
        if (buffer == null)
            return;
        if (buffer.length <= 0)
            return;
        BufferConverter bufferConverter = new BufferConverter(buffer);
        workparrtern = bufferConverter.getS32();
        mode = bufferConverter.getS32();
        // cameraType is the trailing single byte, read as unsigned.
        cameraType = bufferConverter.getU8();
    }
}
