/*
 * Decodes a spray inspection reply into public fields in a fixed read order: an unsigned status,
 * three skipped positions, four pump currents, four atomizer currents and two signed flows. Values
 * stay as last set until setBuffer runs, and toString prints them.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.v5;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

import java.util.Arrays;

public class SprayInspectionDataResult implements BufferDeserializable{

    public int[] PumpCurrent = new int[4];
    public int[] AtomizerCurrent = new int[4];
    public int PumpFlow;
    public int FlowmeterFlow;
    public short Status;

    @Override
    public void setBuffer(byte[] data) {
        BufferConverter converter = new BufferConverter(data);

        // The status occupies the first byte alone; the three skipped positions after it put the
        // first current at the fifth byte.
        Status = (short) converter.getU8();
        converter.offset(3);

        for (int i = 0; i < 4; i++) {
            PumpCurrent[i] = converter.getU16();
        }

        for (int i = 0; i < 4; i++) {
            AtomizerCurrent[i] = converter.getU16();
        }

        // The flows are read with getS32 and may be negative, while the currents, read with
        // getU16, range from 0 to 65535.
        PumpFlow = converter.getS32();
        FlowmeterFlow = converter.getS32();
    }

    @Override
    public String toString() {
        return "Result{" +
                "Status=" + Status +
                ", PumpCurrent=" + Arrays.toString(PumpCurrent) +
                ", AtomizerCurrent=" + Arrays.toString(AtomizerCurrent) +
                ", PumpFlow=" + PumpFlow +
                ", FlowmeterFlow=" + FlowmeterFlow +
                '}';
    }
}
