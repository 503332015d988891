/*
 * Twelve-byte control payload holding four pump rates and four atomizer speed levels, written and
 * read in the same order.
 */
package com.ralranix.agri.operation.session.protocol.fc.spray.v5.model;

import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 *  模式1 <br/><br/>
 *
 * 设置各个通道的流量，喷洒转速 <br/>
 */
public class SprayMode1ControlData extends SprayControlData {

    // U16
    public int[] PumpRate = new int[4];

    // U8
    public short[] AtomizerSpeedLevel = new short[4];

    @Override
    public void setBuffer(byte[] buffer) {
        // Needs 12 bytes: four U16 rates take 8, then four U8 levels take 4; any extra bytes are
        // ignored.
        super.checkBuffer(buffer, 12);
        BufferConverter converter = new BufferConverter(buffer);
        // Values go into the existing arrays, so each array must still hold four entries.
        for (int i = 0; i < 4;i++) {
            PumpRate[i] = converter.getU16();
        }
        for (int i = 0; i < 4;i++) {
            AtomizerSpeedLevel[i] = (short) converter.getU8();
        }
    }

    @Override
    public byte[] getBuffer() {
        BufferConverter converter = new BufferConverter(12);
        for (int i = 0; i < 4;i++) {
            converter.putU16(PumpRate[i]);
        }
        for (int i = 0; i < 4;i++) {
            converter.putU8(AtomizerSpeedLevel[i]);
        }
        return converter.buffer();
    }

}
