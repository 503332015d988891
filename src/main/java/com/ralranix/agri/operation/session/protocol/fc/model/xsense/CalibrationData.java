/*
 * Carries a calibration exchange in two directions: getBuffer packs the request fields
 * need_calibration and calibrate_accuracy into an 8-byte frame, and setBuffer fills the public
 * status fields from a reply. The two directions use different fields, so one instance can hold
 * the last request values and the last reply values side by side. Setters return this so request
 * values can be chained.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.xsense;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/* 相机校准数据 */
public class CalibrationData implements BufferSerializable, BufferDeserializable {


    /*
     * Field
     */
    public int current_img_num;
    public int Calib_status;
    public int calibrate_error;

    private int need_calibration;
    private int calibrate_accuracy;

    /*
     * Construction Function
     */
    public CalibrationData(final int need_calibration, final int calibrate_accuracy) {
        this.need_calibration = need_calibration;
        this.calibrate_accuracy = calibrate_accuracy;
    }


    /*
     * Getter & Setter
     */
    public int getNeed_calibration() {
        return need_calibration;
    }

    public CalibrationData setNeed_calibration(final int need_calibration) {
        this.need_calibration = need_calibration;
        return this;
    }

    public int getCalibrate_accuracy() {
        return calibrate_accuracy;
    }

    public CalibrationData setCalibrate_accuracy(final int calibrate_accuracy) {
        this.calibrate_accuracy = calibrate_accuracy;
        return this;
    }


    /*
     * Override Method
     */
    @Override
    public byte[] getBuffer() {
        final BufferConverter bc = new BufferConverter(8);
        bc.putU8(need_calibration);
        // A one-byte gap after the flag puts calibrate_accuracy at byte offset 2, so only four of
        // the eight allocated bytes are written here.
        bc.offset(1);
        bc.putU16(calibrate_accuracy);
        return bc.buffer();
    }

    @Override
    public void setBuffer(byte[] src) {
        if (null == src) return;
        // A null or short reply is ignored and the public fields keep their previous values; only
        // the first four bytes are read, as one byte, one byte, then a 16-bit value.
        if (src.length < 8) return;

        final BufferConverter bc = new BufferConverter(src);
        current_img_num = bc.getU8();
        Calib_status = bc.getU8();
        calibrate_error = bc.getU16();

    }

}
