/*
 * Decodes a calibration reply with status, container capacity, flowmeter and pump flow, error and
 * factor figures, and a timestamp into public fields, reading each value in turn from the start of
 * the buffer.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.v3;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SprayCalibrationDataResult implements BufferDeserializable {

    public byte Status;
    public int ContainerCapacity;
    public int FlowmeterFlow;
    public float FlowmeterError;
    public float FlowmeterFactor;
    public int PumpFlow;
    public float PumpError;
    public float PumpFactor;
    public long Timestamp;

    @Override
    public void setBuffer(byte[] buffer) {
        // No length check is made, so the buffer must hold the whole 32-byte layout: status, one
        // padding byte, a 16-bit capacity, six 4-byte values and a 32-bit timestamp.
        BufferConverter converter = new BufferConverter(buffer);
        // Storing the signed 8-bit status as a byte keeps negative codes such as -1 intact.
        Status = (byte) converter.getS8();
        converter.offset(1);

        ContainerCapacity = converter.getU16();
        FlowmeterFlow = converter.getS32();
        FlowmeterError = converter.getFloat();
        FlowmeterFactor = converter.getFloat();
        PumpFlow = converter.getS32();
        PumpError = converter.getFloat();
        PumpFactor = converter.getFloat();

        Timestamp = converter.getU32();
    }
}
