/*
 * Builds the extended flight-controller configuration payload: the values of SetFCConfigData plus
 * producttype, batteryseries, stickmode and the signed imuposition and gpsposition values, packed
 * into a 40-byte BufferConverter buffer. The no-argument constructor leaves every field at zero.
 * The set-prefixed setters fill values in and return this for chaining. getBuffer serialises
 * whatever the fields hold at call time, and the write order defines each offset.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SetFCConfigV2Data implements BufferSerializable {

    /**
     * The first eleven fields mirror SetFCConfigData, except that hasError is encoded in one byte
     * here rather than two.
     */
    private float rollGain;
    private float pitchGain;
    private float yawGain;
    private float heightGain;
    private int aircraftType;
    private int safetyType;
    private int safetyHeight;
    private int escType;
    private int safeVoltageL1;
    private int safeVoltageL2;
    private int hasError;

    /**
     * default = 0
     */
    private int producttype ;
    private int batteryseries;
    private int stickmode;
    /**
     * The six position values are written as signed single bytes, so each is expected within
     * -128..127.
     */
    private int imupositionx;
    private int imupositiony;
    private int imupositionz;
    private int gpspositionx;
    private int gpspositiony;
    private int gpspositionz;

    /**
     * There is no all-argument constructor as in SetFCConfigV2Data's predecessor, so a value stays
     * at Java's default of zero until its setter runs.
     */
    public SetFCConfigV2Data() {
    }

    /**
     * default = 0
     */
    public SetFCConfigV2Data setRollGain(float rollGain) {
        // Setters return this, e.g. new
        // SetFCConfigV2Data().setRollGain(1.2f).setStickmode(2).getBuffer().
        this.rollGain = rollGain;
        return this;
    }

    /**
     * default = 0
     */
    public SetFCConfigV2Data setPitchGain(float pitchGain) {
        this.pitchGain = pitchGain;
        return this;
    }

    /**
     * default = 0
     */
    public SetFCConfigV2Data setYawGain(float yawGain) {
        this.yawGain = yawGain;
        return this;
    }

    /**
     * default = 0
     */
    public SetFCConfigV2Data setHeightGain(float heightGain) {
        this.heightGain = heightGain;
        return this;
    }

    /**
     * default = 0
     */
    public SetFCConfigV2Data setAircraftType(int aircraftType) {
        this.aircraftType = aircraftType;
        return this;
    }

    /**
     * default = 0
     */
    public SetFCConfigV2Data setSafetyType(int safetyType) {
        this.safetyType = safetyType;
        return this;
    }

    /**
     * default = 0
     */
    public SetFCConfigV2Data setSafetyHeight(int safetyHeight) {
        this.safetyHeight = safetyHeight;
        return this;
    }

    /**
     * default = 0
     */
    public SetFCConfigV2Data setEscType(int escType) {
        this.escType = escType;
        return this;
    }

    /**
     * default = 0
     */
    public SetFCConfigV2Data setSafeVoltageL1(int safeVoltageL1) {
        this.safeVoltageL1 = safeVoltageL1;
        return this;
    }

    /**
     * default = 0
     */
    public SetFCConfigV2Data setSafeVoltageL2(int safeVoltageL2) {
        this.safeVoltageL2 = safeVoltageL2;
        return this;
    }

    /**
     * default = 0
     */
    public SetFCConfigV2Data setHasError(int hasError) {
        this.hasError = hasError;
        return this;
    }

    /**
     * default = 0
     */
    public SetFCConfigV2Data setProducttype(int producttype) {
        this.producttype = producttype;
        return this;
    }

    /**
     * default = 0
     */
    public SetFCConfigV2Data setBatteryseries(int batteryseries) {
        this.batteryseries = batteryseries;
        return this;
    }

    /**
     * default = 0
     */
    public SetFCConfigV2Data setStickmode(int stickmode) {
        this.stickmode = stickmode;
        return this;
    }

    /**
     * default = 0
     */
    public SetFCConfigV2Data setImupositionx(int imupositionx) {
        this.imupositionx = imupositionx;
        return this;
    }

    /**
     * default = 0
     */
    public SetFCConfigV2Data setImupositiony(int imupositiony) {
        this.imupositiony = imupositiony;
        return this;
    }

    /**
     * default = 0
     */
    public SetFCConfigV2Data setImupositionz(int imupositionz) {
        this.imupositionz = imupositionz;
        return this;
    }

    /**
     * default = 0
     */
    public SetFCConfigV2Data setGpspositionx(int gpspositionx) {
        this.gpspositionx = gpspositionx;
        return this;
    }

    /**
     * default = 0
     */
    public SetFCConfigV2Data setGpspositiony(int gpspositiony) {
        this.gpspositiony = gpspositiony;
        return this;
    }

    /**
     * default = 0
     */
    public SetFCConfigV2Data setGpspositionz(int gpspositionz) {
        this.gpspositionz = gpspositionz;
        return this;
    }

    @Override
    public byte[] getBuffer() {
        // The writes below cover 36 bytes: floats at 0-15, U16 values at 16-23, six U8 values at
        // 24-29 and six S8 values at 30-35. Bytes 36-39 of the 40-byte buffer are not written by
        // this method.
        BufferConverter converter = new BufferConverter(40);
        converter.putFloat(rollGain);
        converter.putFloat(pitchGain);
        converter.putFloat(yawGain);
        converter.putFloat(heightGain);

        converter.putU16(aircraftType);
        converter.putU16(safetyType);
        converter.putU16(safetyHeight);
        converter.putU16(escType);

        converter.putU8(safeVoltageL1);
        converter.putU8(safeVoltageL2);
        // hasError at offset 26 and producttype at 27 share the two bytes that SetFCConfigData
        // spends on hasError alone.
        converter.putU8(hasError);
        converter.putU8(producttype);

        converter.putU8(batteryseries);
        converter.putU8(stickmode);

        // Signed one-byte writes at offsets 30-35 in x, y, z order, with the imu triple first and
        // then the gps triple; a negative value such as -5 is valid in these slots.
        converter.putS8(imupositionx);
        converter.putS8(imupositiony);
        converter.putS8(imupositionz);
        converter.putS8(gpspositionx);
        converter.putS8(gpspositiony);
        converter.putS8(gpspositionz);
        return converter.buffer();
    }
}
