/*
 * Decodes a spray status report by walking one BufferConverter cursor through the payload and
 * storing each value in a public field. After decoding, it checks the per-channel pump and
 * atomizer status codes and prints a hex dump of the raw payload when any of them is set. The
 * order of get calls is the wire layout, which differs from the field and toString order, so any
 * change must keep that sequence.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.v5;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;
import com.ralranix.agri.operation.session.util.HexString;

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

    public int Temperature;
    public int Pressure;
    public int Humidity;

    public int FlowmeterStatus;
    public int ContainerStatus;
    public int ExceptionStatus;
    public int SystemStatus;
    public int IndicatorStatus;

    @Override
    public void setBuffer(byte[] data) {
        BufferConverter converter = new BufferConverter(data);
        // Four 16-bit totals lead the payload, read with getU16 into int, so each ranges from 0 to
        // 65535.
        PumpFlow = converter.getU16();
        PumpRate = converter.getU16();
        FlowmeterFlow = converter.getU16();
        FlowmeterRate = converter.getU16();

        // The four array loops run back to back and fill indexes 0 to 3 in wire order, giving
        // consecutive blocks of four speeds or currents.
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

        // The residual is a U16, and brightness and color are single U8 reads that come directly
        // before the three 32-bit sensor values.
        ContainerResidual = converter.getU16();
        SearchlightBrightness = converter.getU8();
        IndicatorColor = converter.getU8();

        // Temperature, pressure and humidity are getU32 reads narrowed to int, so a raw value
        // above 2147483647 wraps to a negative number; for example, 0xFFFFFFFF becomes -1.
        Temperature = (int) converter.getU32();
        Pressure = (int) converter.getU32();
        Humidity = (int) converter.getU32();

        // SystemMode precedes the two skipped positions, and the status codes follow them, so
        // moving this read would shift every later field.
        SystemMode = converter.getU8();
        converter.offset(2);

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

        // The scan stops at the first channel whose pump or atomizer status is above zero. If
        // every status is zero, nothing is printed.
        boolean isAbnormal = false;
        for (int i = 0; i < 4; i++) {
            if (PumpStatus[i] > 0 || AtomizerStatus[i] > 0) {
                isAbnormal = true;
                break;
            }
        }

        if (isAbnormal) {
            // The dump goes to standard output and covers the whole raw payload, not just the
            // status bytes.
            System.out.println("spray buffer: " + HexString.valueOf(data));
        }
    }

    @Override
    public String toString() {
        return "{" +
                "ContainerResidual=" + ContainerResidual +
                ", ContainerStatus=" + ContainerStatus +
                ", ExceptionStatus=" + ExceptionStatus +
                ", SystemStatus=" + SystemStatus +
                ", SystemMode=" + SystemMode +
                "，PumpFlow=" + PumpFlow +
                ", PumpRate=" + PumpRate +
                ", FlowmeterFlow=" + FlowmeterFlow +
                ", FlowmeterRate=" + FlowmeterRate +
                ", PumpSpeed=" + Arrays.toString(PumpSpeed) +
                ", AtomizerSpeed=" + Arrays.toString(AtomizerSpeed) +
                ", PumpCurrent=" + Arrays.toString(PumpCurrent) +
                ", AtomizerCurrent=" + Arrays.toString(AtomizerCurrent) +
                ", SearchlightBrightness=" + SearchlightBrightness +
                ", IndicatorColor=" + IndicatorColor +
                ", Temperature=" + Temperature +
                ", Pressure=" + Pressure +
                ", Humidity=" + Humidity +
                ", FlowmeterStatus=" + FlowmeterStatus +
                ", IndicatorStatus=" + IndicatorStatus +
                ", PumpStatus=" + Arrays.toString(PumpStatus) +
                ", AtomizerStatus=" + Arrays.toString(AtomizerStatus) +
                '}';
    }
}
