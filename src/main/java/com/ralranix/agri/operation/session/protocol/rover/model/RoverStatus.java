/*
 * Decodes a rover status reply into public fields by reading a BufferConverter sequentially, so
 * each field's offset follows from the widths read before it. Replies that are null or shorter
 * than 48 bytes are ignored and leave the previous field values in place.
 */
package com.ralranix.agri.operation.session.protocol.rover.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class RoverStatus implements BufferDeserializable {
    /**
     * Each field holds the raw wire integer, because setBuffer applies no scaling; positions, for
     * example, are not multiplied by 1E-7 the way SetRoverWayPointData does.
     */
    public long FlightTime;
    public Boolean onRc;
    public short RCType;
    public short RCRSSI;
    public short DriveMode;
    public short DriveStatus;
    public short FixMode;
    public short DiffAge;
    public short HeadingAccuracy;
    public short SensorState;
    public int StationID;
    public int HomeLongitude;
    public int HomeLatitude;
    public int HomeAltitude;
    public int CurrentLongitude;
    public int CurrentLatitude;
    public int CurrentHeight;
    public int CurrentHeading;
    public int CurrentGroundSpeed;
    public int CurrentDownSpeed;
    public int CurrentVoltage;
    public int CurrentAbsoluteHeight;
    public int SatelliteNumber;
    public int SatelliteAccuracy;
    public short SonarEnabled;

    @Override
    public void setBuffer(byte[] buffer) {
        if(buffer == null) {
            return;
        }
        if(buffer.length < 48) {
            return;
        }
        BufferConverter converter = new BufferConverter(buffer);
        // FlightTime is stored in a long, which can hold any 32-bit unsigned value, for example
        // 0xFFFFFFFF as 4294967295.
        FlightTime = converter.getU32();
        // onRc becomes true only for the byte value 1, and false for any other value. Being a
        // boxed Boolean, it stays null until a long-enough buffer is decoded.
        onRc = converter.getU8() == 1;
        RCType = (short) converter.getU8();
        // RCRSSI and DriveStatus are read with getS8, so a raw 0xFF comes out as -1. The
        // neighbouring single-byte fields use getU8 instead.
        RCRSSI = (short) converter.getS8();
        DriveMode = (short) converter.getU8();
        DriveStatus = (short) converter.getS8();
        FixMode = (short) converter.getU8();
        DiffAge = (short) converter.getU8();
        HeadingAccuracy = (short) converter.getU8();
        SensorState = (short) converter.getS16();
        StationID = converter.getU16();
        HomeLongitude = converter.getS32();
        HomeLatitude = converter.getS32();
        HomeAltitude = converter.getS32();
        CurrentLongitude = converter.getS32();
        CurrentLatitude = converter.getS32();
        CurrentHeight = converter.getS32();

        // CurrentHeading sits at offset 40, after 16 bytes of 8- and 16-bit fields and six 4-byte
        // positions. It and the next three fields are signed 16-bit reads widened to int.
        CurrentHeading = converter.getS16();

        CurrentGroundSpeed = converter.getS16();
        CurrentDownSpeed = converter.getS16();
        CurrentVoltage = converter.getS16();

        // This read starts at offset 48; the three single-byte reads that follow take offsets 50
        // to 52, so a full record is 53 bytes.
        CurrentAbsoluteHeight = converter.getU16();
        SatelliteNumber = converter.getU8();
        SatelliteAccuracy = converter.getU8();
        SonarEnabled = (short) converter.getU8();
    }

    @Override
    public String toString() {
        return "RoverStatus{" +
                "FlightTime=" + FlightTime +
                ", onRc=" + onRc +
                ", RCType=" + RCType +
                ", RCRSSI=" + RCRSSI +
                ", DriveMode=" + DriveMode +
                ", DriveStatus=" + DriveStatus +
                ", FixMode=" + FixMode +
                ", DiffAge=" + DiffAge +
                ", HeadingAccuracy=" + HeadingAccuracy +
                ", SensorState=" + SensorState +
                ", StationID=" + StationID +
                ", HomeLongitude=" + HomeLongitude +
                ", HomeLatitude=" + HomeLatitude +
                ", HomeAltitude=" + HomeAltitude +
                ", CurrentLongitude=" + CurrentLongitude +
                ", CurrentLatitude=" + CurrentLatitude +
                ", CurrentHeight=" + CurrentHeight +
                ", CurrentHeading=" + CurrentHeading +
                ", CurrentGroundSpeed=" + CurrentGroundSpeed +
                ", CurrentDownSpeed=" + CurrentDownSpeed +
                ", CurrentVoltage=" + CurrentVoltage +
                ", CurrentAbsoluteHeight=" + CurrentAbsoluteHeight +
                ", SatelliteNumber=" + SatelliteNumber +
                ", SatelliteAccuracy=" + SatelliteAccuracy +
                ", SonarEnabled=" + SonarEnabled +
                '}';
    }
}
