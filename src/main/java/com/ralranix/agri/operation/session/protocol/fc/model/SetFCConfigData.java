/*
 * Holds one flight-controller configuration record and packs it into a fixed 28-byte payload
 * through BufferConverter. The only constructor requires all eleven values. The fluent setters
 * then change single values and chain before getBuffer runs. getBuffer reads the current field
 * values on every call, so the bytes reflect the latest setter calls. The write order alone fixes
 * each field's offset in the payload.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SetFCConfigData implements BufferSerializable {

    /**
     * Parameters follow the same order as the fields and the writes in getBuffer, so argument
     * position matters: the four floats come first, then the seven ints.
     */
    public SetFCConfigData(float rollGain, float pitchGain, float yawGain, float heightGain, int aircraftType, int safetyType, int safetyHeight, int escType, int safeVoltageL1, int safeVoltageL2, int hasError) {
        this.rollGain = rollGain;
        this.pitchGain = pitchGain;
        this.yawGain = yawGain;
        this.heightGain = heightGain;
        this.aircraftType = aircraftType;
        this.safetyType = safetyType;
        this.safetyHeight = safetyHeight;
        this.escType = escType;
        this.safeVoltageL1 = safeVoltageL1;
        this.safeVoltageL2 = safeVoltageL2;
        this.hasError = hasError;
    }
    /**
     * default = 0
     */
    private float rollGain;
    /**
     * default = 0
     */
    private float pitchGain;
    /**
     * default = 0
     */
    private float yawGain;
    /**
     * default = 0
     */
    private float heightGain;
    /**
     * default = 0
     */
    private int aircraftType;
    /**
     * default = 0
     */
    private int safetyType;
    /**
     * default = 0
     */
    private int safetyHeight;
    /**
     * default = 0
     */
    private int escType;
    /**
     * default = 0
     */
    private int safeVoltageL1;
    /**
     * default = 0
     */
    private int safeVoltageL2;
    /**
     * default = 0
     */
    private int hasError;

    /**
     * default = 0
     */
    public SetFCConfigData rollGain(float rollGain) {
        // Each setter returns this so calls chain, e.g. new
        // SetFCConfigData(...).rollGain(1.5f).escType(2).getBuffer().
        this.rollGain = rollGain;
        return this;
    }

    /**
     * default = 0
     */
    public SetFCConfigData pitchGain(float pitchGain) {
        this.pitchGain = pitchGain;
        return this;
    }

    /**
     * default = 0
     */
    public SetFCConfigData yawGain(float yawGain) {
        this.yawGain = yawGain;
        return this;
    }

    /**
     * default = 0
     */
    public SetFCConfigData heightGain(float heightGain) {
        this.heightGain = heightGain;
        return this;
    }

    /**
     * default = 0
     */
    public SetFCConfigData aircraftType(int aircraftType) {
        this.aircraftType = aircraftType;
        return this;
    }

    /**
     * default = 0
     */
    public SetFCConfigData safetyType(int safetyType) {
        this.safetyType = safetyType;
        return this;
    }

    /**
     * default = 0
     */
    public SetFCConfigData safetyHeight(int safetyHeight) {
        this.safetyHeight = safetyHeight;
        return this;
    }

    /**
     * default = 0
     */
    public SetFCConfigData escType(int escType) {
        this.escType = escType;
        return this;
    }

    /**
     * default = 0
     */
    public SetFCConfigData safeVoltageL1(int safeVoltageL1) {
        this.safeVoltageL1 = safeVoltageL1;
        return this;
    }

    /**
     * default = 0
     */
    public SetFCConfigData safeVoltageL2(int safeVoltageL2) {
        this.safeVoltageL2 = safeVoltageL2;
        return this;
    }

    /**
     * default = 0
     */
    public SetFCConfigData hasError(int hasError) {
        this.hasError = hasError;
        return this;
    }

    @Override
    public byte[] getBuffer() {
        // The capacity of 28 matches the writes exactly: four 4-byte floats at offsets 0-15, four
        // U16 values at 16-23, the two U8 voltages at 24 and 25, and hasError as U16 at 26-27.
        BufferConverter converter = new BufferConverter(28);
        converter.putFloat(rollGain);
        converter.putFloat(pitchGain);
        converter.putFloat(yawGain);
        converter.putFloat(heightGain);
        // aircraftType through escType go out as unsigned 16-bit slots, so their values are meant
        // to lie in 0..65535.
        converter.putU16(aircraftType);
        converter.putU16(safetyType);
        converter.putU16(safetyHeight);
        converter.putU16(escType);
        // Each voltage threshold gets a single unsigned byte (0..255), unlike the two-byte fields
        // before and after it.
        converter.putU8(safeVoltageL1);
        converter.putU8(safeVoltageL2);
        // hasError takes two bytes here, while SetFCConfigV2Data writes it as one byte, so the two
        // layouts differ from offset 26 onward.
        converter.putU16(hasError);
        return converter.buffer();
    }
}
