/*
 * Builds a 12-byte pairing payload that carries only the channel value, written as one byte at
 * offset 9.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SetRTKLinkPairingData implements BufferSerializable {
    final private int channel;

    public SetRTKLinkPairingData(int channel) {
        this.channel = channel;
    }

    @Override
    public byte[] getBuffer() {
        BufferConverter converter = new BufferConverter(12);
        // Skips bytes 0-8, which this class never writes; bytes 10-11 after the channel are also
        // left untouched.
        converter.offset(9);
        converter.putU8(channel);

        return converter.buffer();
    }
}
