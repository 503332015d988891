/*
 * Holds the route camera configuration, set through chained setters, and serializes it into a
 * fixed 78-byte payload. The write order is open index, close index, 24-byte task id, camera type,
 * waypoint multiple, then the 48-byte project name. setBuffer reads back only the waypoint
 * multiple. Because wayStep is public, a reply can update it and callers can read it directly.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.surcamera.v2;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.protocol.BufferSerializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SurCameraRouteConfig implements BufferSerializable, BufferDeserializable {
    private int openCameraPointIndex; //航点索引，当前路点停留时触发打开相机记录数据
    private int closeCameraPointIndex; //航点索引，当前路点停留时触发关闭相机

    public int getOpenCameraPointIndex() {
        return openCameraPointIndex;
    }

    public SurCameraRouteConfig setOpenCameraPointIndex(int openCameraPointIndex) {
        this.openCameraPointIndex = openCameraPointIndex;
        return this;
    }

    public int getCloseCameraPointIndex() {
        return closeCameraPointIndex;
    }

    public SurCameraRouteConfig setCloseCameraPointIndex(int closeCameraPointIndex) {
        this.closeCameraPointIndex = closeCameraPointIndex;
        return this;
    }

    public byte[] getTaskID() {
        return taskID;
    }

    public SurCameraRouteConfig setTaskID(byte[] taskID) {
        this.taskID = taskID;
        return this;
    }

    public int getCameraType() {
        return cameraType;
    }

    public SurCameraRouteConfig setCameraType(int cameraType) {
        this.cameraType = cameraType;
        return this;
    }

    public int getWayStep() {
        return wayStep;
    }

    public SurCameraRouteConfig setWayStep(int wayStep) {
        this.wayStep = wayStep;
        return this;
    }

    public byte[] getProjectName() {
        return projectName;
    }

    public SurCameraRouteConfig setProjectName(byte[] projectName) {
        this.projectName = projectName;
        return this;
    }

    private byte[] taskID = new byte[24]; //当前任务ID值
    private int cameraType; //相机类型
    public int wayStep; // 航点倍数
    private byte[] projectName = new byte[48];

    @Override
    public byte[] getBuffer() {
        // The size comes from 1 + 1 + 24 + 2 + 2 + 48 = 78, using the default lengths of the task
        // id and project name arrays.
        BufferConverter bc = new BufferConverter(78);
        // Each waypoint index goes out as one byte, so indices should stay within 0 to 255.
        bc.putU8(openCameraPointIndex);
        bc.putU8(closeCameraPointIndex);
        // Every byte of the array is written in order, so a shorter task id moves camera type,
        // wayStep and the name forward instead of padding them.
        for (byte i : taskID) {
            bc.putU8(i);
        }
        bc.putU16(cameraType);
        bc.putU16(wayStep);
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
        BufferConverter bc = new BufferConverter(b);
        // Only the first 2 bytes of the reply are used, and they overwrite wayStep. All other
        // fields keep their local values.
        wayStep = bc.getU16();

    }
}
