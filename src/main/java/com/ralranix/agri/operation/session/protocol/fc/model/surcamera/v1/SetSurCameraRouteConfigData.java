/*
 * Holds a route's camera trigger settings, set through chained setters, and packs them into a
 * fixed 58-byte payload with getBuffer. The fields go out in a set order: open waypoint index,
 * close waypoint index, task id, waypoint multiple, then the project name bytes.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.surcamera.v1;

import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SetSurCameraRouteConfigData implements BufferSerializable {
    private int openCameraPointIndex; //航点索引，当前路点停留时触发打开相机记录数据
    private int closeCameraPointIndex; //航点索引，当前路点停留时触发关闭相机
    public int getOpenCameraPointIndex() {
        return openCameraPointIndex;
    }

    public SetSurCameraRouteConfigData setOpenCameraPointIndex(int openCameraPointIndex) {
        this.openCameraPointIndex = openCameraPointIndex;
        return this;
    }

    public int getCloseCameraPointIndex() {
        return closeCameraPointIndex;
    }

    public SetSurCameraRouteConfigData setCloseCameraPointIndex(int closeCameraPointIndex) {
        this.closeCameraPointIndex = closeCameraPointIndex;
        return this;
    }

    public int getTaskId() {
        return taskId;
    }

    public SetSurCameraRouteConfigData setTaskId(int taskId) {
        this.taskId = taskId;
        return this;
    }

    public int getWayStep() {
        return wayStep;
    }

    public SetSurCameraRouteConfigData setWayStep(int wayStep) {
        this.wayStep = wayStep;
        return this;
    }

    public byte[] getProjectName() {
        return projectName;
    }

    public SetSurCameraRouteConfigData setProjectName(byte[] projectName) {
        this.projectName = projectName;
        return this;
    }

    private int taskId; //当前任务ID值
    private int wayStep; // 航点倍数
    /**
     * Has no default array, so setProjectName must be called before getBuffer.
     */
    private byte[] projectName;

    @Override
    public byte[] getBuffer() {
        // The fixed fields take 6 bytes (two 1-byte indices and two 2-byte values), which leaves
        // 52 bytes for the project name: 6 + 52 = 58.
        BufferConverter bc = new BufferConverter(58);
        bc.putU8(openCameraPointIndex);
        bc.putU8(closeCameraPointIndex);
        bc.putU16(taskId);
        bc.putU16(wayStep);
        // Each name byte is written as one byte, in order. A projectName that was never set throws
        // NullPointerException when its length is read.
        for (int i = 0; i < projectName.length; i++) {
            bc.putU8(projectName[i]);
        }
        return bc.buffer();
    }
}
