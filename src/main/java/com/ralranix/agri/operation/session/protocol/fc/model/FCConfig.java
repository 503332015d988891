/*
 * Decodes the basic flight controller configuration reply into public fields, reading in a fixed
 * order from the start of the frame: four floats, four U16 values and two U8 voltage levels.
 * setBuffer is the only way in, and toString prints every field for logging. The fields keep their
 * previous values until a frame that is long enough arrives.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * Basic flight controller configuration (command 2) in the 28-byte layout that
 * {@link SetFCConfigData} writes: four gains (float), aircraft type, safety type, safety height
 * and ESC type (U16), then the two safe-voltage levels (U8).
 */
public class FCConfig implements BufferDeserializable {
    public float rollGain;
    public float pitchGain;
    public float yawGain;
    public float heightGain;
    public int aircraftType;
    public int safetyType;
    public int safetyHeight;
    public int escType;
    public int safeVoltageL1;
    public int safeVoltageL2;

    /** A null or short frame leaves every field unchanged. */
    @Override
    public void setBuffer(byte[] buffer) {
        // The fields read take 4x4 + 4x2 + 2 = 26 bytes, so anything shorter is ignored rather
        // than read past its end.
        if (buffer == null || buffer.length < 26) return;
        BufferConverter converter = new BufferConverter(buffer);
        rollGain = converter.getFloat();
        pitchGain = converter.getFloat();
        yawGain = converter.getFloat();
        heightGain = converter.getFloat();
        aircraftType = converter.getU16();
        safetyType = converter.getU16();
        safetyHeight = converter.getU16();
        escType = converter.getU16();
        // The two voltage levels are one byte each and are read as U8, so they stay within 0 to
        // 255.
        safeVoltageL1 = converter.getU8();
        safeVoltageL2 = converter.getU8();
    }

    @Override
    public String toString() {
        return "FCConfig{" +
                "rollGain=" + rollGain +
                ", pitchGain=" + pitchGain +
                ", yawGain=" + yawGain +
                ", heightGain=" + heightGain +
                ", aircraftType=" + aircraftType +
                ", safetyType=" + safetyType +
                ", safetyHeight=" + safetyHeight +
                ", escType=" + escType +
                ", safeVoltageL1=" + safeVoltageL1 +
                ", safeVoltageL2=" + safeVoltageL2 +
                '}';
    }
}
