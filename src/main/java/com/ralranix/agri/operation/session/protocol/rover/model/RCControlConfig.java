/*
 * Carries eight RC channel values out and a success flag back. getBuffer writes the channels in
 * order as signed 16-bit values filling 16 bytes, and setBuffer reads only the reply's first byte.
 */
package com.ralranix.agri.operation.session.protocol.rover.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class RCControlConfig implements BufferDeserializable, BufferSerializable {

    public short channel0;
    public short channel1;
    public short channel2;
    public short channel3;
    public short channel4;
    public short channel5;
    public short channel6;
    public short channel7;
    public boolean success;

    @Override
    public void setBuffer(byte[] buffer) {
        // An empty reply leaves success unchanged, so call reset before reusing an instance to
        // avoid keeping a stale true.
        if(buffer.length < 1){
            return;
        }
        // Only a first byte of exactly 1 counts as success; 0 or any other value gives false.
        this.success = buffer[0] == 1;
    }

    @Override
    public byte[] getBuffer() {
        BufferConverter converter = new BufferConverter(16);
        converter.putS16(channel0);
        converter.putS16(channel1);
        converter.putS16(channel2);
        converter.putS16(channel3);
        converter.putS16(channel4);
        converter.putS16(channel5);
        converter.putS16(channel6);
        converter.putS16(channel7);
        return converter.buffer();
    }

    public void reset(){
        channel0 = 0;
        channel1 = 0;
        channel2 = 0;
        channel3 = 0;
        channel4 = 0;
        channel5 = 0;
        channel6 = 0;
        channel7 = 0;
        success = false;
    }
}
