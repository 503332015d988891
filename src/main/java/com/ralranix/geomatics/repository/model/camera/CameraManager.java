/*
 * Lazily created singleton whose constructor builds a camera table keyed by each camera's type
 * index; the constructor puts one entry in it, the 2000DC02 camera.
 */
package com.ralranix.geomatics.repository.model.camera;

import java.util.HashMap;

public class CameraManager {
    private static CameraManager INSTANCE;

    private HashMap<Integer, XCamera> mCameraMap = new HashMap<>();

    private CameraManager() {
        createCameras();
    }

    public static CameraManager getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new CameraManager();
        }
        return INSTANCE;
    }

    private void createCameras() {
        XCamera xcam_2000 = get2000Camera();
        mCameraMap.put(xcam_2000.getType(), xcam_2000);
    }

    /**
     * Static, and builds a new XCamera on each call, so the object it returns is separate from the
     * one stored in the map.
     */
    public static XCamera get2000Camera() {
        XCamera xCamera = new XCamera();
        xCamera.setFocalLength(10.4962f);//毫米
        xCamera.setSensorWidth(12.6336f);//毫米
        xCamera.setSensorHeight(8.272f);//毫米
        xCamera.setPixelMode(1);
        xCamera.setType(XCamera.CAMERA_TYPE.XCAM_2000DC02.getIndex());
        xCamera.setName(XCamera.CAMERA_TYPE.XCAM_2000DC02.getCameraName());
        return xCamera;
    }
}
