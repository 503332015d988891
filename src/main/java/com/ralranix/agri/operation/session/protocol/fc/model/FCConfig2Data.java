/*
 * Serves both directions of the layout-2 configuration exchange: getBuffer sends a one-byte
 * request holding the layout number, and setBuffer decodes the reply into the public fields. The
 * reply is read in a fixed order from the start of the frame: four floats, four U16 values, six U8
 * values and six signed bytes. Each call to the shared converter moves past the field before it.
 * The same object can be sent as the request and then filled with the answer, and its fields keep
 * their old values until a full frame arrives.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * Flight controller configuration in the layout that {@link SetFCConfig2Data} writes (40 bytes):
 * four gains (float), aircraft, safety type, safety height and ESC type (U16), voltage levels,
 * error flag, product type, battery series and stick mode (U8), IMU and GPS offsets (S8).
 * As the argument of command 2 it asks for this layout by sending the layout number 2.
 */
public class FCConfig2Data implements BufferSerializable, BufferDeserializable {
    public float RollGain;
    public float PitchGain;
    public float YawGain;
    public float HeightGain;
    public int AircraftType;
    public int SafetyType;
    public int SafetyHeight;
    public int ESCType;
    public int SafeVoltageL1;
    public int SafeVoltageL2;
    public int HasError;
    public int ProductType;
    public int BatterySeries;
    public int StickMode;
    public int IMUPositionX;
    public int IMUPositionY;
    public int IMUPositionZ;
    public int GPSPositionX;
    public int GPSPositionY;
    public int GPSPositionZ;

    /** The configuration layout this class reads. */
    public static final int LAYOUT = 2;

    @Override
    public byte[] getBuffer() {
        // BufferConverter(1) holds exactly the one layout byte.
        return new BufferConverter(1).putU8(LAYOUT).buffer();
    }

    /** A null or short frame leaves every field unchanged. */
    @Override
    public void setBuffer(byte[] buffer) {
        // Reading takes 4x4 + 4x2 + 6 + 6 = 36 bytes, the minimum accepted here; any bytes after
        // that are ignored.
        if (buffer == null || buffer.length < 36) return;
        BufferConverter converter = new BufferConverter(buffer);
        RollGain = converter.getFloat();
        PitchGain = converter.getFloat();
        YawGain = converter.getFloat();
        HeightGain = converter.getFloat();
        AircraftType = converter.getU16();
        SafetyType = converter.getU16();
        SafetyHeight = converter.getU16();
        ESCType = converter.getU16();
        SafeVoltageL1 = converter.getU8();
        SafeVoltageL2 = converter.getU8();
        // The flag and type bytes are unsigned, from 0 to 255.
        HasError = converter.getU8();
        ProductType = converter.getU8();
        BatterySeries = converter.getU8();
        StickMode = converter.getU8();
        // The IMU and GPS offsets are signed bytes, so a raw 0xFF reads as -1 and values range
        // from -128 to 127.
        IMUPositionX = converter.getS8();
        IMUPositionY = converter.getS8();
        IMUPositionZ = converter.getS8();
        GPSPositionX = converter.getS8();
        GPSPositionY = converter.getS8();
        GPSPositionZ = converter.getS8();
    }

    @Override
    public String toString() {
        return "FCConfig2Data{" +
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
