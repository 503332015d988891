/*
 * Keeps the latest known camera state in mutable fields, refreshed by three update methods that
 * each copy one kind of result: status, gimbal attitude and light-sensor readings. Only the
 * constructor and update(CameraStatusResult) stamp updateTime, so isOnline follows status traffic
 * or updateTimeIot, not gimbal or light data. Query methods derive flags such as camera kind,
 * route mode, network bit and enough light from the stored values.
 */
package com.ralranix.geomatics.survey.model.uav;

import com.ralranix.agri.common.utils.FloatFormat;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.CameraStatusResult;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.GetYuntaiResult;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.LightSensorResult;
import com.ralranix.geomatics.repository.model.camera.XCamera;

import timber.log.Timber;

public class CameraData {
    /**
     * Milliseconds after the last update during which isOnline still reports true.
     */
    private final static int TIME_OUT = 15000;
    /**
     * Scaled light threshold; a channel at or below this counts as too dark.
     */
    private final static int LIGHT_LEVEL = 1;
    public int mode;
    public int pitch;
    public int roll;
    public int heading;
    public int speed;
    public String currentLandUid;
    public String currentLandName;
    public int cameraWorkModeType;
    public int cameraWorkMode;
    public int cloudImageCount;
    public long sdCardImageCount;
    public long updateTime;
    public long updateTimeIot;
    public long updateCloudDataTime;
    //light data
    public long lightSensorTime; //接收到数据的时间
    public long lightSensorCh1;
    public long lightSensorCh2;
    public long lightSensorCh3;
    public long lightSensorCh4;
    private int routeMode = 0;
    private int cameraStatus = 0;
    private int imageCount = 0;
    private int cameraType = 0;
    private int receiveFilesNum;
    private int storageSize;
    private int cameraFwVersion;
    private int pixelMode;
    private int temperature;
    private int copyProgress;
    private int distortion;

    /**
     * Stamping updateTime here makes a new instance count as online for its first 15 seconds.
     */
    public CameraData() {
        this.routeMode = 0;
        this.cameraStatus = 0;
        this.imageCount = 0;
        this.cameraType = 0;
        this.updateTime = System.currentTimeMillis();
    }

    /**
     * A null result is ignored and leaves updateTime unchanged, so a run of nulls lets the camera
     * drop offline. receiveFilesNum is filled from netState.
     */
    public void update(CameraStatusResult result) {
        if (result == null) return;
        this.routeMode = result.routerModules;
        this.cameraStatus = result.cameraStatus;
        this.imageCount = result.imageCount;
        this.cameraType = result.cameraType;
        this.receiveFilesNum = result.netState;
        this.storageSize = result.storageSize;
        this.cameraFwVersion = result.camera_fw_version;
        this.pixelMode = result.pixel;
        this.temperature = result.temperature;
        this.copyProgress = result.copyProgress;
        this.distortion = result.distortion;
        this.updateTime = System.currentTimeMillis();
    }

    public void updateGimbalData(GetYuntaiResult result) {
        if (result == null) {
            return;
        }
        this.pitch = result.pitch;
        this.roll = result.roll;
        this.heading = result.heading;
        this.speed = result.speed;
        this.mode = result.mode;
    }

    /**
     * Unlike the other updates there is no null check, so result must be non-null because it is
     * logged and read directly. updateTime is not touched.
     */
    public void updateLightSensorData(LightSensorResult result) {
        Timber.d(result.toString());
        this.lightSensorTime = result.time;
        this.lightSensorCh1 = result.ch1;
        this.lightSensorCh2 = result.ch2;
        this.lightSensorCh3 = result.ch3;
        this.lightSensorCh4 = result.ch4;
    }

    /**
     * Each raw channel is divided by 100000 before f2 formats it; for example 250000 becomes 2.5.
     */
    public String getLightData() {
        return FloatFormat.f2(lightSensorCh1 / 100000f) + " | " + FloatFormat.f2(lightSensorCh2 / 100000f) +
                " | " + FloatFormat.f2(lightSensorCh3 / 100000f) + " | " + FloatFormat.f2(lightSensorCh4 / 100000f);
    }


    /**
     * Only multi cameras are checked; any other type passes. All four scaled channels must exceed
     * LIGHT_LEVEL: ch1 = 150000 gives 1.5 and passes, while 100000 gives 1.0 and fails the whole
     * check.
     */
    public boolean lightOK() {
        return !isMultiCamera() || !((((lightSensorCh1 / 100000f) <= LIGHT_LEVEL) ||
                (lightSensorCh2 / 100000f) <= LIGHT_LEVEL ||
                (lightSensorCh3 / 100000f) <= LIGHT_LEVEL ||
                (lightSensorCh4 / 100000f) <= LIGHT_LEVEL));
    }

    /**
     * Tests only the lowest bit of the stored netState value, so 1 and 3 both pass and 2 does not.
     */
    public boolean isNetWorkOk() {
        return (receiveFilesNum & (0x01)) == 1;
    }

    public int getCameraStatus() {
        return cameraStatus;
    }

    public int getImageCount() {
        return imageCount;
    }

    public int getRouterModules() {
        return routeMode;
    }

    /**
     * Online if either timestamp is under 15 s old; updateTimeIot starts at 0, so that branch
     * stays false until it is set.
     */
    public boolean isOnline() {
        long current = System.currentTimeMillis();
        return (current - updateTime) < TIME_OUT || (current - updateTimeIot) < TIME_OUT;
    }

    /**
     * True for the router, point or hover route modes from XCamera; the result is a boxed Boolean.
     */
    public Boolean cameraInRouteMode() {
        return (routeMode == XCamera.ROUTE_MODE.CAMERA_ROUTER.getIndex()) ||
                (routeMode == XCamera.ROUTE_MODE.CAMERA_POINT.getIndex()) ||
                (routeMode == XCamera.ROUTE_MODE.CAMERA_HOVER.getIndex());
    }

    public boolean isMultiCamera() {
        return cameraType == XCamera.CAMERA_TYPE.XCAM_SC2000_MULTI_D.getIndex() ||
                cameraType == XCamera.CAMERA_TYPE.XCAM_SC2000_MULTI_U.getIndex();
    }

    public boolean isGimbalCamera() {
        return cameraType == XCamera.CAMERA_TYPE.XCAM_SC2000_GIMBAL_D.getIndex() ||
                cameraType == XCamera.CAMERA_TYPE.XCAM_SC2000_GIMBAL_U.getIndex();
    }

    public int getCameraFwVersion() {
        return cameraFwVersion;
    }

    public int getStorageSize() {
        return storageSize;
    }

    public int getCameraType() {
        return cameraType;
    }

    public int getPixelMode() {
        return pixelMode;
    }

    public int getTemperature() {
        return temperature;
    }

    public int getCopyProgress() {
        return copyProgress;
    }

    public int getDistortion() {
        return distortion;
    }

    public int getReceiveFilesNum() {
        return receiveFilesNum;
    }
}
