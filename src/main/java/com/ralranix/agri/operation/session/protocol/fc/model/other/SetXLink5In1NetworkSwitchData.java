/*
 * Encodes a two-byte command: the network selector first, then the control value.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.other;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SetXLink5In1NetworkSwitchData implements BufferSerializable {


    private final int network;
    private final int control;

    public SetXLink5In1NetworkSwitchData(int network, int control) {
        this.network = network;
        this.control = control;
    }

    /**
     * Maps true to 1 and false to 0; the int constructor passes control through as given.
     */
    public SetXLink5In1NetworkSwitchData(int network, boolean control) {
        this.network = network;
        this.control = control ? 1 : 0;
    }

    @Override
    public byte[] getBuffer() {
        // Exactly two bytes, network then control, with nothing else in the payload.
        BufferConverter converter = new BufferConverter(2);
        converter.putU8(this.network);
        converter.putU8(this.control);
        return converter.buffer();
    }
}
