/*
 * Encodes a single channel number as a one-byte payload, with a chained setter to change the
 * channel before getBuffer is called.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.v2;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;

public class SprayCalibrationData implements BufferSerializable {

    private int channel;

    public SprayCalibrationData(int channel) {
        this.channel = channel;
    }

    public SprayCalibrationData setChannel(int channel) {
        this.channel = channel;
        return this;
    }

    @Override
    public byte[] getBuffer() {
        // The cast keeps only the low byte, so channel 300 goes out as 44.
        return new byte[]{
                (byte) channel
        };
    }
}
