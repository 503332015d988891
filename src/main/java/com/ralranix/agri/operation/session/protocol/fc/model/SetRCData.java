/*
 * Carries eight channel values and packs them as consecutive unsigned 16-bit numbers into a
 * 16-byte payload. The constructor needs all eight values. Each setter replaces one channel and
 * returns this, so a caller can adjust a few channels and then call getBuffer, which reads the
 * fields at that moment.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SetRCData implements BufferSerializable {
    private int channel1;
    private int channel2;
    private int channel3;
    private int channel4;
    private int channel5;
    private int channel6;
    private int channel7;
    private int channel8;

    /**
     * Argument position equals channel number and byte slot: channelN lands at offset 2*(N-1), so
     * channel5 goes to bytes 8-9.
     */
    public SetRCData(int channel1, int channel2, int channel3, int channel4, int channel5, int channel6, int channel7, int channel8) {
        this.channel1 = channel1;
        this.channel2 = channel2;
        this.channel3 = channel3;
        this.channel4 = channel4;
        this.channel5 = channel5;
        this.channel6 = channel6;
        this.channel7 = channel7;
        this.channel8 = channel8;
    }

    public SetRCData setChannel1(int channel1) {
        this.channel1 = channel1;
        return this;
    }

    public SetRCData setChannel2(int channel2) {
        this.channel2 = channel2;
        return this;
    }

    public SetRCData setChannel3(int channel3) {
        this.channel3 = channel3;
        return this;
    }

    public SetRCData setChannel4(int channel4) {
        this.channel4 = channel4;
        return this;
    }

    public SetRCData setChannel5(int channel5) {
        this.channel5 = channel5;
        return this;
    }

    public SetRCData setChannel6(int channel6) {
        this.channel6 = channel6;
        return this;
    }

    public SetRCData setChannel7(int channel7) {
        this.channel7 = channel7;
        return this;
    }

    public SetRCData setChannel8(int channel8) {
        this.channel8 = channel8;
        return this;
    }

    @Override
    public byte[] getBuffer() {
        // Sixteen bytes hold exactly eight two-byte channels, so the capacity must grow with any
        // added channel.
        BufferConverter converter = new BufferConverter(16);
        // Every channel is written as an unsigned 16-bit value, so channel values belong in
        // 0..65535.
        converter.putU16(channel1);
        converter.putU16(channel2);
        converter.putU16(channel3);
        converter.putU16(channel4);

        converter.putU16(channel5);
        converter.putU16(channel6);
        converter.putU16(channel7);
        converter.putU16(channel8);
        return converter.buffer();
    }
}
