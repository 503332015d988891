/*
 * Packs one tap-and-go record into a 36-byte payload with the same field order and slot widths as
 * SetTapAndGoToFCData, but without its getIndex getter. Each field starts at zero and is set
 * through chained setters that return this. getBuffer builds a fresh converter and reads the
 * fields at call time, so setter calls afterwards do not alter an array already returned.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SetTapAndGoToXSenseData implements BufferSerializable {

    private int Index;
    private int Priority;
    private int Type;
    private int HeightType;
    private int Longitude;
    private int Latitude;
    private int Height;
    private int GroundHeight;
    private int Yaw;
    private int YawType;
    private int HoldTime;
    private int CurveType;
    private int MaxSpeed;
    private int Vx;
    private int Vy;
    private int Vz;
    private int MaxAcc;
    private int Mode;

    /**
     * No range check happens here; the value is only narrowed when getBuffer writes it into its
     * one-, two- or four-byte slot.
     */
    public SetTapAndGoToXSenseData setIndex(int index) {
        Index = index;
        return this;
    }

    public SetTapAndGoToXSenseData setPriority(int priority) {
        Priority = priority;
        return this;
    }

    public SetTapAndGoToXSenseData setType(int type) {
        Type = type;
        return this;
    }

    public SetTapAndGoToXSenseData setHeightType(int heightType) {
        HeightType = heightType;
        return this;
    }

    public SetTapAndGoToXSenseData setLongitude(int longitude) {
        Longitude = longitude;
        return this;
    }

    public SetTapAndGoToXSenseData setLatitude(int latitude) {
        Latitude = latitude;
        return this;
    }

    public SetTapAndGoToXSenseData setHeight(int height) {
        Height = height;
        return this;
    }

    public SetTapAndGoToXSenseData setGroundHeight(int groundHeight) {
        GroundHeight = groundHeight;
        return this;
    }

    public SetTapAndGoToXSenseData setYaw(int yaw) {
        Yaw = yaw;
        return this;
    }

    public SetTapAndGoToXSenseData setYawType(int yawType) {
        YawType = yawType;
        return this;
    }

    public SetTapAndGoToXSenseData setHoldTime(int holdTime) {
        HoldTime = holdTime;
        return this;
    }

    public SetTapAndGoToXSenseData setCurveType(int curveType) {
        CurveType = curveType;
        return this;
    }

    public SetTapAndGoToXSenseData setMaxSpeed(int maxSpeed) {
        MaxSpeed = maxSpeed;
        return this;
    }

    public SetTapAndGoToXSenseData setVx(int vx) {
        Vx = vx;
        return this;
    }

    public SetTapAndGoToXSenseData setVy(int vy) {
        Vy = vy;
        return this;
    }

    public SetTapAndGoToXSenseData setVz(int vz) {
        Vz = vz;
        return this;
    }

    public SetTapAndGoToXSenseData setMaxAcc(int maxAcc) {
        MaxAcc = maxAcc;
        return this;
    }

    public SetTapAndGoToXSenseData setMode(int mode) {
        Mode = mode;
        return this;
    }

    @Override
    public byte[] getBuffer() {
        // Written layout: four header bytes at 0-3, coordinates at 4-11, heights at 12-15, Yaw
        // through MaxSpeed at 16-21, velocities at 22-27, then MaxAcc 28 and Mode 29; bytes 30-35
        // are not written here.
        BufferConverter converter = new BufferConverter(36);
        converter.putU8(Index);
        converter.putU8(Priority);
        converter.putU8(Type);
        converter.putU8(HeightType);

        // Both coordinates keep the full signed 32-bit range, so any int passed to the setter fits
        // unchanged.
        converter.putS32(Longitude);
        converter.putS32(Latitude);

        // Signed 16-bit heights allow negative values, for example GroundHeight = -20 stored at
        // bytes 14-15.
        converter.putS16(Height);
        converter.putS16(GroundHeight);

        // Yaw is signed, unlike YawType and HoldTime, which each take one unsigned byte (0..255).
        converter.putS16(Yaw);
        converter.putU8(YawType);
        converter.putU8(HoldTime);

        converter.putU8(CurveType);
        converter.putU8(MaxSpeed);
        // Vx and Vy are signed 16-bit at 22-23 and 24-25, while CurveType and MaxSpeed before them
        // are single unsigned bytes.
        converter.putS16(Vx);
        converter.putS16(Vy);

        // Vz at 26-27 is the last two-byte value; MaxAcc and Mode end the written data at offset
        // 29.
        converter.putS16(Vz);
        converter.putU8(MaxAcc);
        converter.putU8(Mode);
        return converter.buffer();
    }
}
