/*
 * Decodes one binary status frame of the flight controller into public fields that callers read
 * directly. setBuffer walks the frame once from its start with a BufferConverter cursor, each get
 * call consuming its own width, so the order of reads there is the wire layout; toString prints
 * every field. The fields are mutable and reused: an accepted frame overwrites all of them, and a
 * refused one leaves the last values in place.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

/**
 * Real-time flight controller status (command 4). The 49-byte frame has the same wire order as
 * {@link FCDataResultV2}; positions are degrees x 1e7, heights and speeds centimetres, heading
 * tenths of a degree.
 */
public class FCDataResult implements BufferDeserializable {
    public long FlightTime;
    public int RCType;
    public int RCRSSI;
    public int FlightMode;
    public int FlightStatus;
    public int DiffAge;
    public int HeadingAccuracy;
    public long SensorState;
    public int StationID;
    public int SatelliteNumber;
    public double SatelliteAccuracy;
    public int HomeLongitude;
    public int HomeLatitude;
    public int Longitude;
    public int Latitude;
    public int Height;
    public int Heading;
    public int GroundSpeed;
    public int DownSpeed;
    public int Voltage;
    public int AbsoluteHeight;
    public int FixMode;
    public int SonarEnabled;

    /** Size of the frame read by {@link #setBuffer(byte[])}. */
    public static final int SIZE = 49;

    /**
     * Last accepted frame, kept as the caller's array itself rather than a copy, so later changes
     * to that array show through getBuffer but not in the decoded fields.
     */
    private byte[] buffer;

    public byte[] getBuffer() {
        return buffer;
    }

    /** A null or short frame leaves every field unchanged. */
    @Override
    public void setBuffer(byte[] data) {
        // The widths add up to exactly 49: 4 + 1 + 1 + 1 + 1 + 2 + 1 + 2 + 2 + 1 + 1 = 17 bytes of
        // status, 5 x 4 = 20 of positions and height, 3 x 2 = 6 of heading and speeds, then 2 x 2
        // and 2 x 1; bytes past SIZE are ignored.
        if (data == null || data.length < SIZE) return;
        buffer = data;
        BufferConverter bc = new BufferConverter(data);
        // A long holds the whole unsigned 32-bit range, which an int could not.
        FlightTime = bc.getU32();
        RCType = bc.getU8();
        RCRSSI = bc.getS8();
        FlightMode = bc.getU8();
        FlightStatus = bc.getS8();
        DiffAge = bc.getU16();
        HeadingAccuracy = bc.getU8();
        SensorState = bc.getU16();
        // Bit 15 of the station id marks the correction source; the low 15 bits are the id.
        StationID = bc.getU16();
        SatelliteNumber = bc.getU8();
        // Stored as the raw byte value widened to double, with no scaling applied.
        SatelliteAccuracy = bc.getU8();
        HomeLongitude = bc.getS32();
        HomeLatitude = bc.getS32();
        Longitude = bc.getS32();
        Latitude = bc.getS32();
        Height = bc.getS32();
        Heading = bc.getS16();
        GroundSpeed = bc.getS16();
        DownSpeed = bc.getS16();
        Voltage = bc.getU16();
        AbsoluteHeight = bc.getU16();
        FixMode = bc.getU8();
        SonarEnabled = bc.getU8();
    }

    @Override
    public String toString() {
        return "FCDataResult{" +
                "FlightTime=" + FlightTime +
                ", RCType=" + RCType +
                ", RCRSSI=" + RCRSSI +
                ", FlightMode=" + FlightMode +
                ", FlightStatus=" + FlightStatus +
                ", DiffAge=" + DiffAge +
                ", HeadingAccuracy=" + HeadingAccuracy +
                ", SensorState=" + SensorState +
                ", StationID=" + StationID +
                ", SatelliteNumber=" + SatelliteNumber +
                ", SatelliteAccuracy=" + SatelliteAccuracy +
                ", HomeLongitude=" + HomeLongitude +
                ", HomeLatitude=" + HomeLatitude +
                ", Longitude=" + Longitude +
                ", Latitude=" + Latitude +
                ", Height=" + Height +
                ", Heading=" + Heading +
                ", GroundSpeed=" + GroundSpeed +
                ", DownSpeed=" + DownSpeed +
                ", Voltage=" + Voltage +
                ", AbsoluteHeight=" + AbsoluteHeight +
                ", FixMode=" + FixMode +
                ", SonarEnabled=" + SonarEnabled +
                '}';
    }
}
