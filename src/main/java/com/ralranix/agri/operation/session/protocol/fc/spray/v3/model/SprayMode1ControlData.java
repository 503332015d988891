/*
 * Farm-mode payload of four pump rates and four atomizer levels, packed as four unsigned 16-bit
 * values followed by four unsigned bytes, 12 bytes in all. getBuffer and setBuffer use the same
 * order, so the output of one parses back through the other.
 */
package com.ralranix.agri.operation.session.protocol.fc.spray.v3.model;

import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * 农田模式
 */
public class SprayMode1ControlData extends SprayControlData {


    // 流速档位 [0-4]
    public int[] PumpRate = new int[4];
    // 喷头电机档位 [0-4]
    public short[] AtomizerSpeedLevel = new short[4];

    @Override
    public byte[] getBuffer() {
        // Eight bytes of rates plus four of levels fill the 12 bytes exactly. Each array needs at
        // least 4 entries or the loops throw.
        BufferConverter converter = new BufferConverter(12);
        for (int i = 0; i < 4; i++) {
            converter.putU16(PumpRate[i]);
        }
        for (int i = 0; i < 4; i++) {
            converter.putU8(AtomizerSpeedLevel[i]);
        }
        return converter.buffer();
    }

    @Override
    public void setBuffer(byte[] bytes) {
        checkBuffer(bytes, 12);
        BufferConverter converter = new BufferConverter(bytes);
        for (int i = 0; i < 4; i++) {
            PumpRate[i] = converter.getU16();
        }
        for (int i = 0; i < 4; i++) {
            AtomizerSpeedLevel[i] = (short) converter.getU8();
        }
    }
}
