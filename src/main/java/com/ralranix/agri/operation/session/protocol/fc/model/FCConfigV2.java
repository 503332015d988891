/*
 * Decodes the latest flight controller configuration reply into public fields in one fixed pass:
 * four floats, four U16 values, six unsigned bytes and six signed offsets. It has the same field
 * order and minimum length as FCConfig2Data, but it only reads, so it sends no request bytes. The
 * fields keep their previous values until a frame of at least 36 bytes arrives, and toString lists
 * them all for logging.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * Latest flight controller configuration (command 2) in the 40-byte layout that
 * {@link SetFCConfigV2Data} writes: four gains (float), aircraft type, safety type, safety height
 * and ESC type (U16), voltage levels, error flag, product type, battery series and stick mode (U8),
 * then the IMU and GPS offsets (S8).
 */
public class FCConfigV2 implements BufferDeserializable {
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
    public int hasError;
    public int producttype;
    public int batteryseries;
    public int stickmode;
    public int imupositionx;
    public int imupositiony;
    public int imupositionz;
    public int gpspositionx;
    public int gpspositiony;
    public int gpspositionz;

    /** A null or short frame leaves every field unchanged. */
    @Override
    public void setBuffer(byte[] buffer) {
        // Four floats (16 bytes), four U16 (8), six U8 (6) and six S8 (6) make 36 bytes, so a
        // shorter frame is dropped before any read.
        if (buffer == null || buffer.length < 36) return;
        // Each get call moves the converter forward, so the order of the assignments below is the
        // wire order and must stay as it is.
        BufferConverter converter = new BufferConverter(buffer);
        rollGain = converter.getFloat();
        pitchGain = converter.getFloat();
        yawGain = converter.getFloat();
        heightGain = converter.getFloat();
        aircraftType = converter.getU16();
        safetyType = converter.getU16();
        safetyHeight = converter.getU16();
        escType = converter.getU16();
        // The voltage levels, error flag, product type, battery series and stick mode are each one
        // unsigned byte, from 0 to 255.
        safeVoltageL1 = converter.getU8();
        safeVoltageL2 = converter.getU8();
        hasError = converter.getU8();
        producttype = converter.getU8();
        batteryseries = converter.getU8();
        stickmode = converter.getU8();
        // The offsets are read as signed values: raw byte 0xFE gives -2, so an axis can point
        // either way from zero.
        imupositionx = converter.getS8();
        imupositiony = converter.getS8();
        imupositionz = converter.getS8();
        gpspositionx = converter.getS8();
        gpspositiony = converter.getS8();
        gpspositionz = converter.getS8();
    }

    @Override
    public String toString() {
        return "FCConfigV2{" +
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
                ", hasError=" + hasError +
                ", producttype=" + producttype +
                ", batteryseries=" + batteryseries +
                ", stickmode=" + stickmode +
                ", imupositionx=" + imupositionx +
                ", imupositiony=" + imupositiony +
                ", imupositionz=" + imupositionz +
                ", gpspositionx=" + gpspositionx +
                ", gpspositiony=" + gpspositiony +
                ", gpspositionz=" + gpspositionz +
                '}';
    }
}
