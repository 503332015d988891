/*
 * Declares the first SurCamera command set as bodiless methods, each tagged with module 14 and its
 * own CommandID from 1 to 5. Route configuration, picture taking and power setting each send a
 * model object and are typed to reply with a Boolean. Status takes no argument, and the record
 * checkpoint command sends and receives the same SurCameraRecordCheckPoint type.
 */
package com.ralranix.agri.operation.session.protocol.fc.surcamera.v1;

import com.ralranix.agri.operation.session.protocol.fc.FCCommand;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.v1.SetSurCameraPowerData;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.v1.SetSurCameraRouteConfigData;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.v1.SetSurcameraTakePictureData;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.v1.SurCameraRecordCheckPoint;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.v1.SurCameraStatusResult;
import com.ralranix.agri.operation.session.rover.annotations.CommandID;
import com.ralranix.agri.operation.session.rover.annotations.Module;

/**
 * SurCameraV2Command tags the same module and IDs 1 to 5 but with different parameter and reply
 * types, so an edit to one interface's IDs or types does not carry over to the other.
 */
public interface SurCameraV1Command {
    /**
     * @return boolean 传回 true 表示成功，否则返回异常
     */
    @CommandID(1)
    @Module(14)
    FCCommand<Boolean> setSurCameraRouteConfig(SetSurCameraRouteConfigData data);

    /**
     * @return boolean 传回 true 表示成功，否则返回异常
     */
    @CommandID(2)
    @Module(14)
    FCCommand<Boolean> setSurcameraTakePicture(SetSurcameraTakePictureData data);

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
    FCCommand<SurCameraStatusResult> getSurCameraStatus();

    /**
     *  接口返回相机记录状态，只用于支持记录续作的相机，
     *  1：通知相机开始记录，并用新项目命名记录的文件和文件夹，使用新项目继续作业；
     *  2：通知VIO和相机自上次暂停记录时开始收集并存储数据，不更改项目继续作业；
     *  3：通知VIO和相机结束记录，并在收到通知后保存相应数据。
     */
    @CommandID(5)
    @Module(14)
    FCCommand<SurCameraRecordCheckPoint> setSurCameraRecordfCheckPoint(SurCameraRecordCheckPoint data);

}
