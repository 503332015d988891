/*
 * Version 1 route record holding task, land and user identifiers, encoded into a 32-byte block
 * whose first byte is the version code.
 */
package com.ralranix.agri.operation.session.protocol.fc.model;

import com.ralranix.agri.operation.session.util.BufferConverter;

public class FCRouteRecordV1 extends FCRouteRecord {

    private int versionCode = 1;
    private long taskId;
    private long landId;
    /**
     * landType is neither written by getBytes nor read by setBytes.
     */
    private int landType;
    private long userId;

    public FCRouteRecordV1() {
    }

    public FCRouteRecordV1(byte[] data) {
        setBytes(data);
    }

    @Override
    public int getVersionCode() {
        return versionCode;
    }

    @Override
    public byte[] getBytes() {
        // Offsets are the version at 0, three skipped bytes, then taskId at 4-7, landId at 8-11
        // and userId at 12-15; bytes 16-31 are not written here.
        BufferConverter conv = new BufferConverter(32);
        conv.putU8(versionCode);
        conv.offset(3);
        conv.putU32(taskId);
        conv.putU32(landId);
        conv.putU32(userId);
        return conv.buffer();
    }

    @Override
    public void setBytes(byte[] data) {
        BufferConverter conv = new BufferConverter(data);
        short vcode = (short) conv.getU8();
        // Data whose first byte is not 1 leaves every identifier unchanged, so the record keeps
        // its prior values without any signal.
        if (versionCode == vcode) {
            conv.offset(3);
            this.taskId = conv.getU32();
            this.landId = conv.getU32();
            this.userId = conv.getU32();
        }
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getTaskId() {
        return taskId;
    }

    public FCRouteRecordV1 setTaskId(long taskId) {
        this.taskId = taskId;
        return this;
    }

    public long getLandId() {
        return landId;
    }

    public FCRouteRecordV1 setLandId(long landId) {
        this.landId = landId;
        return this;
    }
}
