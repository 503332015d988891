/*
 * Decodes a flight-controller telemetry record into public fields: setBuffer walks the byte array
 * once, front to back, with a BufferConverter, and toString prints the decoded values. Positions
 * are kept as raw signed 32-bit integers with no scaling here. A buffer that is null or shorter
 * than 49 bytes is ignored, so every field keeps the value it had before the call.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class FCDataResultV2 implements BufferDeserializable{
    /**
     * Read as unsigned 32 bits, which is why it is a long: values up to 4294967295 do not fit in
     * an int.
     */
    public long FlightTime;
    public short RCType;                   //遥控器型号
    public short RCRSSI;                  //遥控器信号强度
    public short FlightMode;
    public short FlightStatus;
    public int DiffAge;
    public short HeadingAccuracy;
    public short SensorState;
    public short StationID;
    public int SatelliteNumber;
    public int SatelliteAccuracy;
    public int HomeLongitude;     //原点经度
    public int HomeLatitude;      //原点纬度
    public int Longitude;         //当前经度
    public int Latitude;          //当前纬度
    public int Height;            //高度
    public int Heading;         //航向角
    public int GroundSpeed;
    public int DownSpeed;
    public int Voltage;
    public int AbsoluteHeight;
    public short FixMode;
    public short SonarEnabled;
    public int xV;
    public int yV;

    @Override
    public void setBuffer(byte[] data) {
        if(data == null)return;
        // 49 is the sum of every read below (4+1+1+1+1+2+1+2+2+1+1+5*4+3*2+2*2+1+1), so this check
        // makes sure the whole record is present before any field is overwritten.
        if(data.length<49)return;
        BufferConverter bc = new BufferConverter(data);
        FlightTime = bc.getU32();
        RCType = (short) bc.getU8();
        RCRSSI = (short)bc.getS8();
        FlightMode = (short) bc.getU8();
        FlightStatus = (short)bc.getS8();
        DiffAge = bc.getU16();
        HeadingAccuracy = (short) bc.getU8();
        SensorState = (short) bc.getS16();
        StationID = (short) bc.getS16();
        SatelliteNumber = bc.getU8();
        SatelliteAccuracy = bc.getU8();
        // Home and current positions are four consecutive signed 32-bit reads in the order home
        // longitude, home latitude, longitude, latitude; swapping any two reads would swap the
        // coordinates.
        HomeLongitude = bc.getS32();
        HomeLatitude = bc.getS32();
        Longitude = bc.getS32();
        Latitude = bc.getS32();
        Height = bc.getS32();
        // Heading and the two speeds are signed 16-bit, so a negative DownSpeed is possible;
        // Voltage and AbsoluteHeight that follow are unsigned 16-bit, 0 to 65535.
        Heading = bc.getS16() ;
        GroundSpeed = bc.getS16();
        DownSpeed = bc.getS16();
        Voltage = bc.getU16();
        AbsoluteHeight = bc.getU16();
        FixMode = (short) bc.getU8();
        SonarEnabled = (short) bc.getU8();
    }

    @Override
    public String toString() {
        return "Result{" +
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
