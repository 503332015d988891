/*
 * Encodes a 12-byte RTK configuration payload in which channel is the only value set.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.other;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SetXLinkRTKConfigData implements BufferSerializable {

    private final int channel;

    public SetXLinkRTKConfigData(int channel) {
        this.channel = channel;
    }

    @Override
    public byte[] getBuffer() {
        BufferConverter converter = new BufferConverter(12);
        // offset(9) places the channel byte after the leading bytes; no other byte of the 12 is
        // written here.
        converter.offset(9);
        converter.putU8(this.channel);

        return converter.buffer();
    }
}
