/*
 * Builds the two-byte payload for a camera power command. Here the flag is private and can also be
 * set after construction through a chainable setter. The no-argument constructor leaves it false.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.surcamera.v2;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SetSurCameraPowerData implements BufferSerializable {

    private boolean powerOn;

    public SetSurCameraPowerData() {
    }

    public SetSurCameraPowerData(boolean powerOn) {
        this.powerOn = powerOn;
    }

    public boolean isPowerOn() {
        return powerOn;
    }

    public SetSurCameraPowerData setPowerOn(boolean powerOn) {
        this.powerOn = powerOn;
        return this;
    }

    @Override
    public byte[] getBuffer() {
        BufferConverter bc = new BufferConverter(2);
        // On is 1 and off is 2, so a default-constructed instance encodes 2.
        bc.putU16(powerOn ? 1 : 2);
        return bc.buffer();
    }
}
