/*
 * Declares the second SurCamera command set for module 14, with CommandIDs 1 to 6. Compared with
 * SurCameraV1Command, route configuration replies with a SurCameraRouteConfig. Picture taking
 * passes a bare @U16 mode number instead of a model and replies with a SurCameraTakePictureResult.
 * Status requires a @U16 camera type, and ID 6 adds a file-send request.
 */
package com.ralranix.agri.operation.session.protocol.fc.surcamera.v2;

import com.ralranix.agri.operation.session.protocol.fc.FCCommand;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.v2.SetSurCameraPowerData;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.v2.SurCameraRecordCheckPoint;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.v2.SurCameraRouteConfig;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.v2.SurCameraSendFile;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.v2.SurCameraStatusResult;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.v2.SurCameraTakePictureResult;
import com.ralranix.agri.operation.session.rover.annotations.CommandID;
import com.ralranix.agri.operation.session.rover.annotations.Module;
import com.ralranix.agri.operation.session.rover.annotations.U16;

/**
 * Setting power is the only command here typed to reply with a Boolean. The checkpoint and
 * file-send commands each send and receive the same model type, SurCameraRecordCheckPoint and
 * SurCameraSendFile respectively.
 */
public interface SurCameraV2Command {
    /**
     * 设置航线配置，返回相机回传的航线配置
     */
    @CommandID(1)
    @Module(14)
    FCCommand<SurCameraRouteConfig> setSurCameraRouteConfig(SurCameraRouteConfig data);

    /**
     * 拍照，返回拍照结果
     */
    @CommandID(2)
    @Module(14)
    FCCommand<SurCameraTakePictureResult> getSurCameraTakePicture(@U16 int takePictureMode);

    /**
     * @return boolean 传回 true 表示成功，否则返回异常
     * 设置相机电源状态
     */
    @CommandID(3)
    @Module(14)
    FCCommand<Boolean> setSurCameraPower(SetSurCameraPowerData data);

    /**
     *  相机状态
     */
    @CommandID(4)
    @Module(14)
    FCCommand<SurCameraStatusResult> getSurCameraStatus(@U16 int cameraType);

    /**
     *  接口返回相机记录状态，只用于支持记录续作的相机，
     *  1：通知相机开始记录，并用新项目命名记录的文件和文件夹，使用新项目继续作业；
     *  2：通知VIO和相机自上次暂停记录时开始收集并存储数据，不更改项目继续作业；
     *  3：通知VIO和相机结束记录，并在收到通知后保存相应数据。
     */
    @CommandID(5)
    @Module(14)
    FCCommand<SurCameraRecordCheckPoint> getSurCameraRecordCheckPoint(SurCameraRecordCheckPoint data);

    /**
     *  通知视觉传感器传输指定文件
     */
    @CommandID(6)
    @Module(14)
    FCCommand<SurCameraSendFile> surCameraSendFile(SurCameraSendFile file);

}
