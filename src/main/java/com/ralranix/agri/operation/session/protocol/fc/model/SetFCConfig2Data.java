/*
 * Holds flight-controller configuration values and packs them into a 40-byte command buffer: four
 * float gains, four 16-bit values, six unsigned bytes and six signed position offsets. Chained
 * setters return this, so several values can be set in one expression before getBuffer is called.
 * toDefault fills every field with a fixed preset.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SetFCConfig2Data implements BufferSerializable {
    /**
     * The gains are sent as 32-bit floats, occupying bytes 0 to 15.
     */
    public float RollGain;
    public float PitchGain;
    public float YawGain;
    public float HeightGain;
    /**
     * These four are written as unsigned 16-bit values, so they must lie in 0..65535.
     */
    public int AircraftType;
    public int SafetyType;
    public int SafetyHeight;
    public int ESCType;
    /**
     * These six are written as one unsigned byte each, so they must lie in 0..255.
     */
    public int SafeVoltageL1;
    public int SafeVoltageL2;
    public int HasError;
    public int ProductType;
    public int BatterySeries;
    public int StickMode;
    /**
     * The IMU and GPS offsets are written as signed bytes, so they must lie in -128..127.
     */
    public int IMUPositionX;
    public int IMUPositionY;
    public int IMUPositionZ;
    public int GPSPositionX;
    public int GPSPositionY;
    public int GPSPositionZ;

    /**
     * Each setter assigns one field and returns the same object; no range check is made here.
     */
    public SetFCConfig2Data setRollGain(float rollGain) {
        RollGain = rollGain;
        return this;
    }

    public SetFCConfig2Data setPitchGain(float pitchGain) {
        PitchGain = pitchGain;
        return this;
    }

    public SetFCConfig2Data setYawGain(float yawGain) {
        YawGain = yawGain;
        return this;
    }

    public SetFCConfig2Data setHeightGain(float heightGain) {
        HeightGain = heightGain;
        return this;
    }

    public SetFCConfig2Data setAircraftType(int aircraftType) {
        AircraftType = aircraftType;
        return this;
    }

    public SetFCConfig2Data setSafetyType(int safetyType) {
        SafetyType = safetyType;
        return this;
    }

    public SetFCConfig2Data setSafetyHeight(int safetyHeight) {
        SafetyHeight = safetyHeight;
        return this;
    }

    public SetFCConfig2Data setESCType(int ESCType) {
        this.ESCType = ESCType;
        return this;
    }

    public SetFCConfig2Data setSafeVoltageL1(int safeVoltageL1) {
        SafeVoltageL1 = safeVoltageL1;
        return this;
    }

    public SetFCConfig2Data setSafeVoltageL2(int safeVoltageL2) {
        SafeVoltageL2 = safeVoltageL2;
        return this;
    }

    public SetFCConfig2Data setHasError(int hasError) {
        HasError = hasError;
        return this;
    }

    public SetFCConfig2Data setProductType(int productType) {
        ProductType = productType;
        return this;
    }

    public SetFCConfig2Data setBatterySeries(int batterySeries) {
        BatterySeries = batterySeries;
        return this;
    }

    public SetFCConfig2Data setStickMode(int stickMode) {
        StickMode = stickMode;
        return this;
    }

    public SetFCConfig2Data setIMUPositionX(int IMUPositionX) {
        this.IMUPositionX = IMUPositionX;
        return this;
    }

    public SetFCConfig2Data setIMUPositionY(int IMUPositionY) {
        this.IMUPositionY = IMUPositionY;
        return this;
    }

    public SetFCConfig2Data setIMUPositionZ(int IMUPositionZ) {
        this.IMUPositionZ = IMUPositionZ;
        return this;
    }

    public SetFCConfig2Data setGPSPositionX(int GPSPositionX) {
        this.GPSPositionX = GPSPositionX;
        return this;
    }

    public SetFCConfig2Data setGPSPositionY(int GPSPositionY) {
        this.GPSPositionY = GPSPositionY;
        return this;
    }

    public SetFCConfig2Data setGPSPositionZ(int GPSPositionZ) {
        this.GPSPositionZ = GPSPositionZ;
        return this;
    }

    @Override
    public byte[] getBuffer() {
        // The puts below fill 16 + 8 + 6 + 6 = 36 bytes; the last four bytes of the 40-byte buffer
        // are not written here.
        BufferConverter converter = new BufferConverter(40);
        converter.putFloat(RollGain);
        converter.putFloat(PitchGain);
        converter.putFloat(YawGain);
        converter.putFloat(HeightGain);
        // These values occupy bytes 16 to 23.
        converter.putU16(AircraftType);
        converter.putU16(SafetyType);
        converter.putU16(SafetyHeight);
        converter.putU16(ESCType);
        // These values occupy bytes 24 to 29.
        converter.putU8(SafeVoltageL1);
        converter.putU8(SafeVoltageL2);
        converter.putU8(HasError);
        converter.putU8(ProductType);
        converter.putU8(BatterySeries);
        converter.putU8(StickMode);
        // These values occupy bytes 30 to 35.
        converter.putS8(IMUPositionX);
        converter.putS8(IMUPositionY);
        converter.putS8(IMUPositionZ);
        converter.putS8(GPSPositionX);
        converter.putS8(GPSPositionY);
        converter.putS8(GPSPositionZ);
        return converter.buffer();
    }

    /**
     * Overwrites every field, so values from earlier setter calls are lost; call it before the
     * setters when only some values should differ from the preset.
     */
    public void toDefault() {
        RollGain = 1.4f;
        PitchGain = 1.4f;
        YawGain = 1.0f;
        HeightGain = 1.0f;
        AircraftType = 1;
        SafetyType = 1;
        SafetyHeight = 3;
        ESCType = 0;
        SafeVoltageL1 = 36;
        SafeVoltageL2 = 35;
        HasError = 0;
        ProductType = 1;
        BatterySeries = 0;
        StickMode = 2;
        IMUPositionX = 0;
        IMUPositionY = 0;
        IMUPositionZ = 0;
        GPSPositionX = 0;
        GPSPositionY = 0;
        GPSPositionZ = 0;
    }

    @Override
    public String toString() {
        // The printed label is not the class name.
        return "SetFCConfigCommand2{" +
                "RollGain=" + RollGain +
                ", PitchGain=" + PitchGain +
                ", YawGain=" + YawGain +
                ", HeightGain=" + HeightGain +
                ", AircraftType=" + AircraftType +
                ", SafetyType=" + SafetyType +
                ", SafetyHeight=" + SafetyHeight +
                ", ESCType=" + ESCType +
                ", SafeVoltageL1=" + SafeVoltageL1 +
                ", SafeVoltageL2=" + SafeVoltageL2 +
                ", HasError=" + HasError +
                ", ProductType=" + ProductType +
                ", BatterySeries=" + BatterySeries +
                ", StickMode=" + StickMode +
                ", IMUPositionX=" + IMUPositionX +
                ", IMUPositionY=" + IMUPositionY +
                ", IMUPositionZ=" + IMUPositionZ +
                ", GPSPositionX=" + GPSPositionX +
                ", GPSPositionY=" + GPSPositionY +
                ", GPSPositionZ=" + GPSPositionZ +
                '}';
    }
}
