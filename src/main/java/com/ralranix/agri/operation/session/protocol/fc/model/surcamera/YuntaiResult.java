/*
 * Parses a gimbal status reply. It reads pitch, roll and heading as signed 32-bit values and then
 * speed as an unsigned 16-bit value, for 14 bytes in all.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.surcamera;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class YuntaiResult implements BufferDeserializable {
    public int pitch;
    public int roll;
    public int heading;
    public int speed;

    @Override
    public void setBuffer(byte[] buffer) {
        // A null or empty reply returns early and leaves every field at its earlier value.
        if (buffer == null)
            return;
        if (buffer.length <= 0)
            return;
        BufferConverter bufferConverter = new BufferConverter(buffer);
        pitch = bufferConverter.getS32();
        roll = bufferConverter.getS32();
        heading = bufferConverter.getS32();
        // Speed is the last value read, so no mode value is parsed from the reply.
        speed = bufferConverter.getU16();
    }
}
