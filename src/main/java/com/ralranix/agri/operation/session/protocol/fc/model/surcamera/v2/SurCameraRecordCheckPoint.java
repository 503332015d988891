/*
 * Serves as the request and reply for a recording checkpoint in which the task id is a byte array
 * rather than a number. getBuffer writes the task id and then the project name. setBuffer reads
 * the status and the point count from the reply.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.surcamera.v2;

import android.util.Log;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SurCameraRecordCheckPoint implements BufferSerializable, BufferDeserializable {
    /**
     * The 24-byte default task id plus the 48-byte project name make up the 72-byte buffer. Arrays
     * of other lengths passed to the setters change how many bytes are written.
     */
    private byte[] taskId = new byte[24];
    private byte[] projectName = new byte[48];
    public int recordStatus;
    public long recordPointCount;

    public byte[] getTaskId() {
        return taskId;
    }

    public SurCameraRecordCheckPoint setTaskId(byte[] taskId) {
        this.taskId = taskId;
        return this;
    }

    public byte[] getProjectName() {
        return projectName;
    }

    public SurCameraRecordCheckPoint setProjectName(byte[] projectName) {
        this.projectName = projectName;
        return this;
    }

    @Override
    public byte[] getBuffer() {
        BufferConverter bc = new BufferConverter(72);
        for (byte i : taskId) {
            bc.putU8(i);
        }
        for (byte i : projectName) {
            bc.putU8(i);
        }
        return bc.buffer();
    }

    @Override
    public void setBuffer(byte[] b) {
        if (b == null) {
            return;
        }
        if (b.length <= 0) {
            return;
        }
        Log.i("GetStatusCommand", "byte:" + b.length);
        BufferConverter bc = new BufferConverter(b);
        // The reply is read as a 2-byte status followed by a 4-byte count. A null or empty reply
        // leaves both public fields as they were.
        recordStatus = bc.getU16();
        recordPointCount = bc.getU32();
    }
}
