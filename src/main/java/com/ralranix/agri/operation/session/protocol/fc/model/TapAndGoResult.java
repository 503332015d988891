/*
 * Decodes a fixed-layout reply into public integer fields, read in the order they are declared,
 * and lists every field in toString for logging. Coordinates, heights, yaw and velocities stay as
 * the raw integers from the buffer with no scaling, so callers must apply any unit conversion
 * themselves.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class TapAndGoResult implements BufferDeserializable {
    public int Index;
    public int Priority;
    public int Type;
    public int HeightType;
    public int Longitude;
    public int Latitude;
    public int Height;
    public int GroundHeight;
    public int Yaw;
    public int YawType;
    public int HoldTime;
    public int CurveType;
    public int MaxSpeed;
    public int Vx;
    public int Vy;
    public int Vz;
    public int MaxAcc;
    public int Mode;

    @Override
    public void setBuffer(byte[] buffer) {
        if(buffer==null)return;
        // Null, or any buffer under 36 bytes, leaves every field as it was. On a fresh object a
        // rejected reply therefore looks the same as one that carried zeros.
        if(buffer.length<36)return;
        BufferConverter converter = new BufferConverter(buffer);

        Index = converter.getU8();
        Priority = converter.getU8();
        Type = converter.getU8();
        HeightType = converter.getU8();
        // Longitude and latitude are signed 32-bit reads. The heights, yaw and three velocity
        // components below are signed 16-bit reads, and the rest are unsigned bytes.
        Longitude = converter.getS32();
        Latitude = converter.getS32();
        Height = converter.getS16();
        GroundHeight = converter.getS16();
        Yaw = converter.getS16();
        YawType = converter.getU8();
        HoldTime = converter.getU8();
        CurveType = converter.getU8();
        MaxSpeed = converter.getU8();
        Vx = converter.getS16();
        Vy = converter.getS16();
        Vz = converter.getS16();
        MaxAcc = converter.getU8();
        Mode = converter.getU8();
    }

    @Override
    public String toString() {
        return "Result{" +
                "Index=" + Index +
                ", Priority=" + Priority +
                ", Type=" + Type +
                ", HeightType=" + HeightType +
                ", Longitude=" + Longitude +
                ", Latitude=" + Latitude +
                ", Height=" + Height +
                ", GroundHeight=" + GroundHeight +
                ", Yaw=" + Yaw +
                ", YawType=" + YawType +
                ", HoldTime=" + HoldTime +
                ", CurveType=" + CurveType +
                ", MaxSpeed=" + MaxSpeed +
                ", Vx=" + Vx +
                ", Vy=" + Vy +
                ", Vz=" + Vz +
                ", MaxAcc=" + MaxAcc +
                ", Mode=" + Mode +
                '}';
    }
}
