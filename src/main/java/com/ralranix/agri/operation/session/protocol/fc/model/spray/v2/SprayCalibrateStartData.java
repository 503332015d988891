/*
 * Builds the outgoing payload that starts calibration on a channel at a given speed. Both values
 * come from the constructor and can be changed through chained setters, and getBuffer encodes
 * them.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.v2;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SprayCalibrateStartData implements BufferSerializable {

    private int channel;
    private int speed;

    public SprayCalibrateStartData(int channel, int speed) {
        this.channel = channel;
        this.speed = speed;
    }

    public SprayCalibrateStartData setChannel(int channel) {
        this.channel = channel;
        return this;
    }

    public SprayCalibrateStartData setSpeed(int speed) {
        this.speed = speed;
        return this;
    }

    @Override
    public byte[] getBuffer() {
        // The payload is four bytes: the channel in byte 0, byte 1 skipped as padding, then the
        // speed in the two bytes reserved for an unsigned 16-bit value.
        BufferConverter converter = new BufferConverter(1 + 1 + 2);
        converter.putU8(channel);
        converter.offset(1);
        converter.putU16(speed);
        return converter.buffer();
    }
}
