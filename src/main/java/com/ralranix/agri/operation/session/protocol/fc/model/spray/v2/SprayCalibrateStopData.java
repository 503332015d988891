/*
 * Encodes the one-byte payload that stops calibration on a channel, with a chained setter to
 * change the channel first.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.v2;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;

public class SprayCalibrateStopData implements BufferSerializable {

    private int channel;

    public SprayCalibrateStopData(int channel) {
        this.channel = channel;
    }

    public SprayCalibrateStopData setChannel(int channel) {
        this.channel = channel;
        return this;
    }

    @Override
    public byte[] getBuffer() {
        // The cast keeps only the low 8 bits of the channel, so channel 257 is sent as 1.
        return new byte[]{
                (byte) channel
        };
    }
}
