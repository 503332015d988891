/*
 * Serializes a camera-collection configuration whose layout depends on version. Version 5 appends
 * project fields to the base layout, giving 197 bytes, while any other version gives 88 bytes.
 * Fields are written in declaration order.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.surcamera;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

import java.util.Arrays;

public class SendXConfigData implements BufferSerializable {
    public static final int NEW_VERSION = 5;
    public static final int SN_LEN = 32;

    /**
     * Added to the computed length. At 0 it leaves the size unchanged.
     */
    public static final int ADD_FLAG = 0;
    public int version;
    public int uavType;
    public long appVersion;
    public long fcVersion;
    public long gpsVersion;
    public int height;
    public int speed;
    public int resolution;
    public int horizontalOverlap;
    public int verticalOverlap;
    public int collectType;
    public int model;
    public long product;
    public long userId;
    public int stationId;
    /**
     * Written whole with putBytes. Its length must stay 16, or the bytes written no longer match
     * the precomputed buffer size.
     */
    public byte[] userName;
    /**
     * Written whole. SN_LEN (32) is counted separately in the length, so the array must stay
     * SN_LEN bytes long.
     */
    public byte[] uavSN;
    public long teamId;

    //ADD FOR NEW VERSION
    public byte[] projectUid;
    public byte[] projectName;
    public int planningType;
    public int gimbalPitch;
    public long dlsVersion;
    public int projectType;
    public int isTiltMode;

    //not serialized in getBuffer
    public int obstacleEnabled;

    public SendXConfigData() {
        userName = new byte[16];
        uavSN = new byte[SN_LEN];
        projectUid = new byte[36];
        projectName = new byte[64];
    }

    @Override
    public byte[] getBuffer() {

        // The 56 base bytes cover every legacy field except uavSN, for example
        // 1+2+4+4+4+2+2+1+1+1+1+1+4+4+4+16+4 = 56. Adding SN_LEN gives 88. Version 5 gives 165 +
        // 32 = 197.
        int length = version == NEW_VERSION ? 165 : 56;
        length += ADD_FLAG;
        length += SN_LEN;
        BufferConverter buffer = new BufferConverter(length);
        buffer.putU8(version);
        buffer.putU16(uavType);
        buffer.putU32(appVersion);
        buffer.putU32(fcVersion);
        buffer.putU32(gpsVersion);
        buffer.putU16(height);
        buffer.putU16(speed);
        buffer.putU8(resolution);
        buffer.putU8(horizontalOverlap);
        buffer.putU8(verticalOverlap);
        buffer.putU8(collectType);
        buffer.putU8(model);
        buffer.putU32(product);
        buffer.putU32(userId);
        // stationId is an int but is written as four unsigned bytes, like the long-typed fields
        // around it.
        buffer.putU32(stationId);
        buffer.putBytes(userName);
        buffer.putBytes(uavSN);
        buffer.putU32(teamId);
        // This is the same test as the one that picked 165 over 56. Keep the length and this
        // branch in step, or the buffer will not fit the written data.
        if (version == NEW_VERSION) {
            buffer.putBytes(projectUid);
            buffer.putBytes(projectName);
            buffer.putU8(planningType);
            buffer.putU16(gimbalPitch);
            buffer.putU32(dlsVersion);
            buffer.putU8(projectType);
            buffer.putU8(isTiltMode);
        }

        return buffer.buffer();
    }

    @Override
    public String toString() {
        return "SendXConfigData{" +
                "version=" + version +
                ", uavType=" + uavType +
                ", appVersion=" + appVersion +
                ", fcVersion=" + fcVersion +
                ", gpsVersion=" + gpsVersion +
                ", height=" + height +
                ", speed=" + speed +
                ", resolution=" + resolution +
                ", horizontalOverlap=" + horizontalOverlap +
                ", verticalOverlap=" + verticalOverlap +
                ", collectType=" + collectType +
                ", model=" + model +
                ", product=" + product +
                ", userId=" + userId +
                ", stationId=" + stationId +
                ", userName=" + Arrays.toString(userName) +
                ", uavSN=" + Arrays.toString(uavSN) +
                ", teamId=" + teamId +
                ", projectUid=" + Arrays.toString(projectUid) +
                ", projectName=" + Arrays.toString(projectName) +
                ", planningType=" + planningType +
                ", gimbalPitch=" + gimbalPitch +
                ", dlsVersion=" + dlsVersion +
                ", projectType=" + projectType +
                ", isTiltMode=" + isTiltMode +
                ", obstacleEnabled=" + obstacleEnabled +
                '}';
    }
}
