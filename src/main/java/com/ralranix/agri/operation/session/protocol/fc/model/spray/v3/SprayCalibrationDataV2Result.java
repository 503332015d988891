/*
 * Decodes the extended calibration reply. It holds a status, then a factor, count, flow and error
 * for the flowmeter and then the same four for the pump, followed by an embedded Time structure
 * and an expiration value. Each decode builds a new Time from its slice of the buffer.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.v3;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.fc.spray.v3.model.Time;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SprayCalibrationDataV2Result implements BufferDeserializable {

    public int Status;
    public float FlowmeterFactor;
    public long FlowmeterCount;
    public long FlowmeterFlow;
    public float FlowmeterError;
    public float PumpFactor;
    public long PumpCount;
    public long PumpFlow;
    public float PumpError;
    public Time Timestamps;
    public long ExpirationTime;

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter converter = new BufferConverter(buffer);
        Status = converter.getS8();
        // Three padding bytes follow the status, so the flowmeter block starts at byte 4 and the
        // pump block at byte 20.
        converter.offset(3);
        FlowmeterFactor = converter.getFloat();
        FlowmeterCount = converter.getU32();
        FlowmeterFlow = converter.getU32();
        FlowmeterError = converter.getFloat();
        PumpFactor = converter.getFloat();
        PumpCount = converter.getU32();
        PumpFlow = converter.getU32();
        PumpError = converter.getFloat();
        Timestamps = new Time();
        // The timestamp takes Time.sizeof() bytes starting at byte 36, and the expiration value
        // follows it. The whole reply is therefore 40 plus Time.sizeof() bytes.
        Timestamps.setBuffer(converter.getBytes(Time.sizeof()));
        ExpirationTime = converter.getU32();
    }

}
