/*
 * Decodes a spread exception report from a byte buffer into public fields. The calls on one
 * BufferConverter read in order, so the field sequence below fixes the wire layout: 16 custom
 * bytes, three status bytes, a skipped byte, waypoint index, exception status, two skipped bytes,
 * then signed longitude, latitude and height.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.spray.spread;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

import java.util.Arrays;

public class SpreadExceptionReuslt implements BufferDeserializable {
    /**
     * Replaced by a fresh array from the converter on each setBuffer call, so this initial array
     * only matters before the first decode.
     */
    public byte[] CustomData = new byte[16];
    public int MotorStatus;
    public int FanStatus;
    public int MaterielStatus;
    public int WaypointIndex;
    public int ExceptionStatus;
    public int Longitude;
    public int Latitude;
    public int Height;

    @Override
    public void setBuffer(byte[] buffer) {
        BufferConverter converter = new BufferConverter(buffer);
        CustomData = converter.getBytes(16);
        MotorStatus = converter.getU8();
        FanStatus = converter.getU8();
        MaterielStatus = converter.getU8();
        // Skips one byte between the material status and the waypoint index. Removing this shifts
        // every later field.
        converter.offset(1);
        WaypointIndex = converter.getU8();
        ExceptionStatus = converter.getU8();
        // Skips two bytes so that the three 32-bit signed values line up after the exception
        // status.
        converter.offset(2);
        Longitude = converter.getS32();
        Latitude = converter.getS32();
        Height = converter.getS32();
    }

    @Override
    public String toString() {
        return "SpreadExceptionReuslt{" +
                "CustomData=" + Arrays.toString(CustomData) +
                ", MotorStatus=" + MotorStatus +
                ", FanStatus=" + FanStatus +
                ", MaterielStatus=" + MaterielStatus +
                ", WaypointIndex=" + WaypointIndex +
                ", ExceptionStatus=" + ExceptionStatus +
                ", Longitude=" + Longitude +
                ", Latitude=" + Latitude +
                ", Height=" + Height +
                '}';
    }
}
