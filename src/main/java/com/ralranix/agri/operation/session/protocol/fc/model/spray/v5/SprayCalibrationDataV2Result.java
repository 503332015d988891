/*
 * Decodes a calibration report: a status, then a flowmeter block and a pump block, each holding a
 * factor, count, flow and error, then a Time stamp and an expiration value. setBuffer reads them
 * in that order from one BufferConverter, and toString prints them for logging.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.v5;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.fc.spray.v5.model.Time;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SprayCalibrationDataV2Result implements BufferDeserializable{

    public float FlowmeterFactor;
    public long FlowmeterCount;
    public long FlowmeterFlow;
    public float FlowmeterError;

    public float PumpFactor;
    public long PumpFlow;
    public long PumpCount;
    public float PumpError;

    public Time Timestamps;
    public long ExpirationTime;

    public int Status;

    public SprayCalibrationDataV2Result() {

    }

    @Override
    public void setBuffer(byte[] data) {
        BufferConverter converter = new BufferConverter(data);

        // Status is read signed with getS8, so a byte above 127 appears negative. Three positions
        // are then skipped before the first float.
        Status = converter.getS8();
        converter.offset(3);

        FlowmeterFactor = converter.getFloat();
        // The 32-bit counts and flows are read with getU32 into long, so values up to 4294967295
        // stay positive.
        FlowmeterCount = converter.getU32();
        FlowmeterFlow = converter.getU32();
        FlowmeterError = converter.getFloat();

        PumpFactor = converter.getFloat();
        // The pump block keeps the same count-then-flow order as the flowmeter block, even though
        // the fields are declared flow first.
        PumpCount = converter.getU32();
        PumpFlow = converter.getU32();
        PumpError = converter.getFloat();

        // A fresh Time is built on each call and given exactly Time.sizeof() bytes, so
        // ExpirationTime is read right after the stamp ends.
        Timestamps = new Time();
        Timestamps.setBuffer(converter.getBytes(Time.sizeof()));
        ExpirationTime = converter.getU32();
    }

    @Override
    public String toString() {
        return "SprayCalibrationResult{" +
                "Status=" + Status +
                ", FlowmeterFactor=" + FlowmeterFactor +
                ", FlowmeterCount=" + FlowmeterCount +
                ", FlowmeterFlow=" + FlowmeterFlow +
                ", FlowmeterError=" + FlowmeterError +
                ", PumpFactor=" + PumpFactor +
                ", PumpFlow=" + PumpFlow +
                ", PumpCount=" + PumpCount +
                ", PumpError=" + PumpError +
                ", Timestamps=" + Timestamps +
                ", ExpirationTime=" + ExpirationTime +
                '}';
    }
}
