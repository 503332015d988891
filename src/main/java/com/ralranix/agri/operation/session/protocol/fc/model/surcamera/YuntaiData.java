/*
 * Builds a 16-byte gimbal command from pitch, roll and heading as signed 32-bit values, followed
 * by speed and mode as unsigned 16-bit values.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.surcamera;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class YuntaiData implements BufferSerializable {
    public int pitch;
    public int roll;
    public int heading;
    public int speed;
    public int mode;

    @Override
    public byte[] getBuffer() {
        // The size is 3 * 4 + 2 * 2 = 16, so adding a field here means adding to this size as
        // well.
        BufferConverter bufferConverter = new BufferConverter(16);
        bufferConverter.putS32(pitch);
        bufferConverter.putS32(roll);
        bufferConverter.putS32(heading);
        bufferConverter.putU16(speed);
        bufferConverter.putU16(mode);
        return bufferConverter.buffer();
    }
}
