/*
 * Builds the two-byte payload for a camera power command from the flag given to the constructor,
 * which getBuffer encodes.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.surcamera.v1;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SetSurCameraPowerData implements BufferSerializable {
    public boolean powerOn;

    public SetSurCameraPowerData(boolean powerOn) {
        this.powerOn = powerOn;
    }

    @Override
    public byte[] getBuffer() {
        BufferConverter bc = new BufferConverter(2);
        // On is encoded as 1 and off as 2, so off is never sent as 0.
        bc.putU16(powerOn ? 0x01 : 0x02);
        return bc.buffer();
    }
}
