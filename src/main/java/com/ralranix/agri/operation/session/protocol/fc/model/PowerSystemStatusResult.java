/*
 * Decodes a fixed 60-byte power-system status frame: four single-byte motor fields, eight 16-bit
 * speeds, then five groups of eight one-byte values, filling the preallocated arrays in place. A
 * buffer of any other length leaves every field as it was.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

import java.util.Arrays;

public class PowerSystemStatusResult implements BufferDeserializable {
    public int motorMode;
    public int motorState;
    public int motorWorkState;
    public int motorStatusBit;
    /**
     * Each array has eight entries, one per slot in the frame; setBuffer writes into these arrays
     * rather than replacing them, so references taken earlier see the new values.
     */
    public int[] speed = new int[8];
    public short[] version = new short[8];
    public short[] outputCurr = new short[8];
    public short[] cpuTemp = new short[8];
    public short[] mosBoardTemp = new short[8];
    public short[] status = new short[8];

    @Override
    public void setBuffer(byte[] buffer) {
        if (buffer == null) return;

        // 4 + 8*2 + 5*8 = 60, the exact number of bytes the reads below consume.
        if (buffer.length != 60) return;

        final BufferConverter converter = new BufferConverter(buffer);
        motorMode = converter.getU8();
        motorState = converter.getU8();
        motorWorkState = converter.getU8();
        motorStatusBit = converter.getU8();
        for (int i = 0; i < 8; i++) {
            speed[i] = converter.getU16();
        }
        for (int i = 0; i < 8; i++) {
            version[i] = (short) converter.getU8();
        }
        for (int i = 0; i < 8; i++) {
            outputCurr[i] = (short) converter.getU8();
        }
        for (int i = 0; i < 8; i++) {
            // Signed bytes, so these two groups range from -128 to 127, while the other byte
            // groups range from 0 to 255.
            cpuTemp[i] = (short) converter.getS8();
        }
        for (int i = 0; i < 8; i++) {
            mosBoardTemp[i] = (short) converter.getS8();
        }
        for (int i = 0; i < 8; i++) {
            status[i] = (short) converter.getU8();
        }
    }

    @Override
    public String toString() {
        return "Result{" +
                "motorMode=" + motorMode +
                ", motorState=" + motorState +
                ", motorWorkState=" + motorWorkState +
                ", motorStatusBit=" + motorStatusBit +
                ", speed=" + Arrays.toString(speed) +
                ", version=" + Arrays.toString(version) +
                ", outputCurr=" + Arrays.toString(outputCurr) +
                ", cpuTemp=" + Arrays.toString(cpuTemp) +
                ", mosBoardTemp=" + Arrays.toString(mosBoardTemp) +
                ", status=" + Arrays.toString(status) +
                '}';
    }
}
