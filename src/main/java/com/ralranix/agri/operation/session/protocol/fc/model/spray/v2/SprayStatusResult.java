/*
 * Decodes a sprayer status report. It holds four overall flow and rate values, per-channel pump
 * and atomizer speeds and currents for eight channels each, spray and container status, capacity,
 * and per-channel pump and atomizer status codes. setBuffer reads the fields in declaration order,
 * so the field sequence here is also the wire order. toString formats every field, arrays
 * included, into one string.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.v2;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

import java.util.Arrays;

public class SprayStatusResult implements BufferDeserializable {

    public int currentFlow;
    public int currentRate;
    public int flowMeterFlow;
    public int flowMeterRate;
    /**
     * The eight-element arrays are allocated once and overwritten in place on each decode, so a
     * caller holding a reference to one of them sees later updates.
     */
    public int[] pumpSpeed = new int[8];
    public int[] atomizerSpeed = new int[8];
    public int[] pumpCurrent = new int[8];
    public int[] atomizerCurrent = new int[8];
    public int sprayStatus;
    public int containerStatus;
    public int capacity;
    public int[] pumpStatus = new int[8];
    public int[] atomizerStatus = new int[8];

    @Override
    public void setBuffer(byte[] buffer) {
        // A null or short buffer returns early and keeps all values, including array contents,
        // from the previous decode.
        if (buffer == null) return;
        // The 92-byte minimum matches the full layout of 8 + 64 + 4 + 16 = 92 bytes read
        // below.
        if (buffer.length < 92) return;
        BufferConverter converter = new BufferConverter(buffer);
        currentFlow = converter.getU16();
        currentRate = converter.getU16();
        flowMeterFlow = converter.getU16();
        flowMeterRate = converter.getU16();

        // The four scalar 16-bit values use bytes 0–7. Pump speeds then use bytes 8–23, atomizer
        // speeds 24–39, pump currents 40–55 and atomizer currents 56–71.
        for (int i = 0; i < 8; i++) {
            pumpSpeed[i] = converter.getU16();
        }
        for (int i = 0; i < 8; i++) {
            atomizerSpeed[i] = converter.getU16();
        }
        for (int i = 0; i < 8; i++) {
            pumpCurrent[i] = converter.getU16();
        }
        for (int i = 0; i < 8; i++) {
            atomizerCurrent[i] = converter.getU16();
        }
        // Bytes 72 and 73 hold spray and container status and bytes 74–75 hold capacity. Bytes
        // 76–83 hold pump status and 84–91 atomizer status, one byte per channel, and bytes after
        // 91 are ignored.
        sprayStatus = converter.getU8();
        containerStatus = converter.getU8();
        capacity = converter.getU16();
        for (int i = 0; i < 8; i++) {
            pumpStatus[i] = converter.getU8();
        }
        for (int i = 0; i < 8; i++) {
            atomizerStatus[i] = converter.getU8();
        }
    }

    @Override
    public String toString() {
        return "Result{" +
                "currentFlow=" + currentFlow +
                ", currentRate=" + currentRate +
                ", flowMeterFlow=" + flowMeterFlow +
                ", flowMeterRate=" + flowMeterRate +
                ", pumpSpeed=" + Arrays.toString(pumpSpeed) +
                ", atomizerSpeed=" + Arrays.toString(atomizerSpeed) +
                ", pumpCurrent=" + Arrays.toString(pumpCurrent) +
                ", atomizerCurrent=" + Arrays.toString(atomizerCurrent) +
                ", sprayStatus=" + sprayStatus +
                ", containerStatus=" + containerStatus +
                ", capacity=" + capacity +
                ", pumpStatus=" + Arrays.toString(pumpStatus) +
                ", atomizerStatus=" + Arrays.toString(atomizerStatus) +
                '}';
    }
}
