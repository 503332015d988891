/*
 * Serializes a route camera configuration into a fixed 85-byte payload. The layout is two point
 * indices, a 24-byte task ID, mode and count fields, and a 48-byte project name.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.surcamera;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SetRouteCameraConfigData implements BufferSerializable {
    public int openCameraPointIndex;
    public int closeCameraPointIndex;
    /**
     * Its 24-byte length is part of the 85-byte total and must not change.
     */
    public byte[] taskID;
    public int cameraType;
    public int workMode;
    public int wayStep;
    public int photoNumber;
    public int ppkFlag;
    public int transmissionType;
    public int splitType;
    public int todo;
    /**
     * Its 48-byte length is part of the 85-byte total and must not change.
     */
    public byte[] projectName;

    public SetRouteCameraConfigData() {
        this.taskID = new byte[24];
        this.projectName = new byte[48];
    }

    @Override
    public byte[] getBuffer() {
        // The size adds up as 1+1+24+1+1+2+2+1+1+1+2+48 = 85.
        BufferConverter bufferConverter = new BufferConverter(85);
        bufferConverter.putU8(openCameraPointIndex);
        bufferConverter.putU8(closeCameraPointIndex);
        // Writes each Java byte through putU8, so every element is widened to int before it is
        // put.
        for (int i = 0; i < taskID.length; i++) {
            bufferConverter.putU8(taskID[i]);
        }
        bufferConverter.putU8(cameraType);
        bufferConverter.putU8(workMode);
        bufferConverter.putU16(wayStep);
        bufferConverter.putU16(photoNumber);
        bufferConverter.putU8(ppkFlag);
        bufferConverter.putU8(transmissionType);
        bufferConverter.putU8(splitType);
        bufferConverter.putU16(todo);
        for (int i = 0; i < projectName.length; i++) {
            bufferConverter.putU8(projectName[i]);
        }
        return bufferConverter.buffer();
    }
}
