/*
 * Decodes a calibration reply into public fields: a status code, a container value, and flow,
 * error and factor figures for both the flowmeter and the pump, followed by a timestamp.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.v2;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SprayCalibrationDataResult implements BufferDeserializable {

    public int status;
    public int containerResidual;
    public int flowmeterFlow;
    public float flowmeterError;
    public float flowmeterFactor;
    public int pumpFlow;
    public float pumpError;
    public float pumpFactor;
    public long timestamp;

    @Override
    public void setBuffer(byte[] buffer) {
        if (buffer == null) return;
        // Only a reply of exactly 32 bytes is decoded: 4 bytes of status, padding and container
        // value, six 4-byte flow, error and factor values, and a 4-byte timestamp. Any other
        // length, or a null buffer, leaves every field at its previous value.
        if (buffer.length != (1 + 1 + 2) + 4 * 4 + (4 + 2 * 4) ) return;

        BufferConverter converter = new BufferConverter(buffer);
        status = converter.getS8();
        converter.offset(1);

        containerResidual = converter.getU16();
        flowmeterFlow = converter.getS32();
        flowmeterError = converter.getFloat();
        flowmeterFactor = converter.getFloat();
        pumpFlow = converter.getS32();
        pumpError = converter.getFloat();
        pumpFactor = converter.getFloat();

        timestamp = converter.getU32();
    }
}
