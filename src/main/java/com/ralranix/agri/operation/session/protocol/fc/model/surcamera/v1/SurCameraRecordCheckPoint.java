/*
 * Serves as both the request and the reply for a recording checkpoint. getBuffer sends the task id
 * and the project name. setBuffer fills the public recordStatus and recordPointCount from the
 * reply; a null or empty reply leaves them at their previous values.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.surcamera.v1;

import android.util.Log;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SurCameraRecordCheckPoint implements BufferSerializable, BufferDeserializable {
    private int taskId;
    /**
     * The default of 52 zero bytes gives a 54-byte request, and a replacement array changes that
     * length.
     */
    private byte[] projectName = new byte[52];
    public int recordStatus;
    public long recordPointCount;

    public int getTaskId() {
        return taskId;
    }

    public SurCameraRecordCheckPoint setTaskId(int taskId) {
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
        // The size follows the current name array, so a 10-byte name gives a 12-byte buffer.
        BufferConverter bc = new BufferConverter(2 + projectName.length);
        bc.putU16(taskId);
        for (int i = 0; i < projectName.length; i++) {
            bc.putU8(projectName[i]);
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
        // The reply is read as a 2-byte status followed by a 4-byte count. The count is held in a
        // long.
        recordStatus = bc.getU16();
        recordPointCount = bc.getU32();
    }

}
