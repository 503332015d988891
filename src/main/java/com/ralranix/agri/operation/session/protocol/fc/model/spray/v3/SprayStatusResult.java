/*
 * Decodes a spray status report by walking one BufferConverter cursor through the payload and
 * storing each value in a public field. The order of reads in setBuffer is the wire layout. It
 * differs from both the field order and the toString order, so any change must keep the sequence
 * of get calls intact.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.v3;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

import java.util.Arrays;

public class SprayStatusResult implements BufferDeserializable {

    public int[] PumpSpeed = new int[4];
    public int[] AtomizerSpeed = new int[4];
    public int[] PumpCurrent = new int[4];
    public int[] AtomizerCurrent = new int[4];
    public int[] PumpStatus = new int[4];
    public int[] AtomizerStatus = new int[4];
    public int ContainerResidual;
    public int SearchlightBrightness;
    public int IndicatorColor;
    public int PumpFlow;
    public int FlowmeterFlow;
    public int PumpRate;
    public int FlowmeterRate;
    public int SystemMode;

    public int FlowmeterStatus;
    public int ContainerStatus;
    public int ExceptionStatus;
    public int SystemStatus;
    public int IndicatorStatus;

    @Override
    public String toString() {
        return "Result{" +
                "PumpFlow=" + PumpFlow +
                ", PumpRate=" + PumpRate +
                ", FlowmeterFlow=" + FlowmeterFlow +
                ", FlowmeterRate=" + FlowmeterRate +
                ", PumpSpeed=" + Arrays.toString(PumpSpeed) +
                ", AtomizerSpeed=" + Arrays.toString(AtomizerSpeed) +
                ", PumpCurrent=" + Arrays.toString(PumpCurrent) +
                ", AtomizerCurrent=" + Arrays.toString(AtomizerCurrent) +
                ", ContainerResidual=" + ContainerResidual +
                ", SearchlightBrightness=" + SearchlightBrightness +
                ", IndicatorColor=" + IndicatorColor +
                ", SystemMode=" + SystemMode +
                ", SystemStatus=" + SystemStatus +
                ", FlowmeterStatus=" + FlowmeterStatus +
                ", ContainerStatus=" + ContainerStatus +
                ", IndicatorStatus=" + IndicatorStatus +
                ", PumpStatus=" + Arrays.toString(PumpStatus) +
                ", AtomizerStatus=" + Arrays.toString(AtomizerStatus) +
                '}';
    }

    @Override
    public void setBuffer(byte[] data) {
        BufferConverter converter = new BufferConverter(data);
        // Four 16-bit totals lead the payload; read with getU16 and held in int, they range from 0
        // to 65535 and never turn negative.
        PumpFlow = converter.getU16();
        PumpRate = converter.getU16();
        FlowmeterFlow = converter.getU16();
        FlowmeterRate = converter.getU16();

        // Each of the four array loops fills indexes 0 to 3 in wire order, and the loops run back
        // to back, so the speeds and currents form four consecutive blocks of four U16 values.
        for (int i = 0; i < 4; i++) {
            PumpSpeed[i] = converter.getU16();
        }

        for (int i = 0; i < 4; i++) {
            AtomizerSpeed[i] = converter.getU16();
        }

        for (int i = 0; i < 4; i++) {
            PumpCurrent[i] = converter.getU16();
        }

        for (int i = 0; i < 4; i++) {
            AtomizerCurrent[i] = converter.getU16();
        }

        // The container residual is the only 16-bit value after the arrays; the brightness, color
        // and mode that follow are single U8 reads.
        ContainerResidual = converter.getU16();
        SearchlightBrightness = converter.getU8();
        IndicatorColor = converter.getU8();
        // SystemMode comes before the two skipped positions and the status codes come after them,
        // so moving this read past offset(2) would shift every later field.
        SystemMode = converter.getU8();
        converter.offset(2);

        // The five status codes are single unsigned bytes in the order system, exception,
        // flowmeter, container, indicator, so each holds 0 to 255.
        SystemStatus = converter.getU8();
        ExceptionStatus = converter.getU8();
        FlowmeterStatus = converter.getU8();
        ContainerStatus = converter.getU8();
        IndicatorStatus = converter.getU8();

        // The per-channel status codes close the payload, four pump bytes followed by four
        // atomizer bytes.
        for (int i = 0; i < 4; i++) {
            PumpStatus[i] = converter.getU8();
        }

        for (int i = 0; i < 4; i++) {
            AtomizerStatus[i] = converter.getU8();
        }
    }
}
