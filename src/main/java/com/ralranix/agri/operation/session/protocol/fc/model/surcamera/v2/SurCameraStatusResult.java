/*
 * Decodes the camera status reply into public fields and prints them with toString. Compared with
 * the three-field status reply, routerModules here is one byte, and four more fields follow it.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.surcamera.v2;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class SurCameraStatusResult implements BufferDeserializable {
    public int cameraStatus;//相机状态
    public int imageCount;//图像数量
    public int routerModules;//相机模块数量
    public int camera_fw_version;
    public int cameraType;
    public int recv_file_num;
    public int MeMory_capacity;

    @Override
    public void setBuffer(byte[] b) {
        if (b == null) {
            return;
        }
        if (b.length <= 0) {
            return;
        }
        BufferConverter bc = new BufferConverter(b);

        // The reply layout is 10 bytes: 2-byte cameraStatus, 2-byte imageCount, then
        // routerModules, camera_fw_version, cameraType and recv_file_num at one byte each, then a
        // 2-byte MeMory_capacity.
        cameraStatus = bc.getU16();
        imageCount = bc.getU16();
        routerModules = bc.getU8();
        camera_fw_version = bc.getU8();
        cameraType = bc.getU8();
        recv_file_num = bc.getU8();
        MeMory_capacity = bc.getU16();

    }

    public String toString() {
        final StringBuilder sb = new StringBuilder("Result{");
        sb.append("cameraStatus=").append(cameraStatus);
        sb.append(", imageCount=").append(imageCount);
        sb.append(", routerModules=").append(routerModules);
        sb.append(", camera_fw_version=").append(camera_fw_version);
        sb.append(", cameraType=").append(cameraType);
        // recv_file_num is printed under the label netState, so log lines show it by that name.
        sb.append(", netState=").append(recv_file_num);
        sb.append(", memoryCapacity=").append(MeMory_capacity);
        sb.append('}');
        return sb.toString();
    }
}
