/*
 * Decodes a camera status reply of up to 22 bytes into fourteen fields read in fixed wire order,
 * and checkValid lets callers screen the result. The layout is two U16 values, four U8, two U16,
 * one S32, four U8 and a final U16. That adds up to 2+2+4+2+2+4+4+2, exactly 22 bytes.
 */
package com.ralranix.agri.operation.session.protocol.fc.model.surcamera;

import com.ralranix.agri.operation.session.protocol.BufferDeserializable;
import com.ralranix.agri.operation.session.util.BufferConverter;

public class CameraStatusResult implements BufferDeserializable {
    public int cameraStatus;
    public int cameraType;
    public int camera_fw_version;
    public int copyProgress;
    public int distortion;
    public int imageCount;
    public int netState;
    public int pixel;
    public int reverse1;
    public int reverse2;
    public int routerModules;
    public int storageSize;
    public int temperature;
    public int version;

    @Override
    public void setBuffer(byte[] bytes) {
        // Replies longer than the 22-byte layout are ignored, as are null or empty ones, so all
        // fields keep their previous values.
        if (bytes == null || bytes.length <= 0 || bytes.length > 22) {
            return;
        }
        BufferConverter bufferConverter = new BufferConverter(bytes);
        this.cameraStatus = bufferConverter.getU16();
        this.imageCount = bufferConverter.getU16();
        this.routerModules = bufferConverter.getU8();
        this.camera_fw_version = bufferConverter.getU8();
        this.cameraType = bufferConverter.getU8();
        this.netState = bufferConverter.getU8();
        this.storageSize = bufferConverter.getU16();
        this.pixel = bufferConverter.getU16();
        this.temperature = bufferConverter.getS32();
        this.copyProgress = bufferConverter.getU8();
        this.version = bufferConverter.getU8();
        this.reverse1 = bufferConverter.getU8();
        this.reverse2 = bufferConverter.getU8();
        this.distortion = bufferConverter.getU16();
    }

    /**
     * Returns true when cameraStatus, cameraType, imageCount and routerModules are all zero.
     * Otherwise it returns true only if cameraStatus lies outside 0 to 9. For example, status 3
     * with imageCount 5 gives false, while status 12 gives true.
     */
    public Boolean checkValid() {
        if (this.cameraStatus == 0 && this.cameraType == 0 && this.imageCount == 0 && this.routerModules == 0) {
            return true;
        }
        int status = this.cameraStatus;
        return !(status >= 0 && status <= 9);
    }

    @Override
    public String toString() {
        // Leaves out version, reverse1 and reverse2.
        return "CameraStatusResult{" +
                "cameraStatus=" + cameraStatus +
                ", imageCount=" + imageCount +
                ", routerModules=" + routerModules +
                ", camera_fw_version=" + camera_fw_version +
                ", cameraType=" + cameraType +
                ", netState=" + netState +
                ", storageSize=" + storageSize +
                ", pixel=" + pixel +
                ", temperature=" + temperature +
                ", copyProgress=" + copyProgress +
                ", distortion=" + distortion +
                '}';
    }
}
