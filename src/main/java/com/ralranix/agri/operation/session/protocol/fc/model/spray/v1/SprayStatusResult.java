/*
 * Decodes a spray status reply of at least 60 bytes into rates, flows, per-pump and per-head
 * values, and status flags. Shorter or null input returns without touching any field.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.v1;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SprayStatusResult implements BufferDeserializable {

    public int currentRate;
    public int currentFlow;
    public int flowmeterRate;
    public int flowmeterFlow;
    public int[] pumpFlow = new int[8];
    public int[] headSpeed = new int[8];
    public int status;
    public int isRunning;
    public int hasBreakPoint;
    public short[] pumpStatus = new short[8];
    public short[] headStatus = new short[8];

    @Override
    public void setBuffer(byte[] buffer) {
        if (buffer == null) {
            return;
        }
        // The 60 bytes are made up of 4 two-byte values (8), 16 two-byte values (32), status, a
        // skipped byte, two flags (4), and 16 one-byte statuses (16).
        if (buffer.length < 60) {
            return;
        }
        BufferConverter converter = new BufferConverter(buffer);
        // Flow is read before rate, which is the reverse of the field declaration order. Swapping
        // these lines would mix the two values up.
        currentFlow = converter.getU16();
        currentRate = converter.getU16();
        flowmeterFlow = converter.getU16();
        flowmeterRate = converter.getU16();
        // Fills the existing arrays in place, overwriting earlier values instead of allocating new
        // arrays.
        for (int i = 0; i < 8; i++) {
            pumpFlow[i] = converter.getU16();
        }
        for (int i = 0; i < 8; i++) {
            headSpeed[i] = converter.getU16();
        }
        status = converter.getU8();
        converter.offset(1);
        isRunning = converter.getU8();
        hasBreakPoint = converter.getU8();
        for (int i = 0; i < 8; i++) {
            pumpStatus[i] = (short) converter.getU8();
        }
        for (int i = 0; i < 8; i++) {
            headStatus[i] = (short) converter.getU8();
        }
    }
}
