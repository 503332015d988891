/*
 * Decodes a camera status reply into three public fields, read as consecutive 2-byte values, and
 * formats them for logging with toString.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.surcamera.v1;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SurCameraStatusResult implements BufferDeserializable {
    public int cameraStatus;//相机状态
    public int imageCount;//图像数量
    public int routerModules;//相机模块数量

    @Override
    public void setBuffer(byte[] b) {
        // A null or empty reply leaves all three fields unchanged, so they stay 0 if nothing has
        // been decoded yet.
        if (b == null) {
            return;
        }
        if (b.length <= 0) {
            return;
        }
        BufferConverter bc = new BufferConverter(b);
        cameraStatus = bc.getU16();
        imageCount = bc.getU16();
        routerModules = bc.getU16();
    }

    public String toString() {
        return "routerModules=" + routerModules + ", Image Count=" + imageCount + ",CameraStatus=" + cameraStatus;
    }
}
