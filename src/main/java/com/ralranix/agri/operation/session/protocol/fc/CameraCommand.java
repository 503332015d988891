/*
 * Declares the camera commands as methods whose annotations give module 14 and a command id; this
 * interface holds no implementation. Each method takes a payload object, except
 * getLightSensorData, and returns an FCCommand typed by the reply model it expects. No two methods
 * here share a command id, and the methods are not declared in id order.
 */
package com.ralranix.agri.operation.session.protocol.fc;

import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.AFData;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.AFResult;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.CameraConfigResult;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.CameraImageArgs;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.CameraStatusResult;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.CheckInitData;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.ClearCameraData;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.ClearCameraResult;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.DeleteDirData;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.DeleteDirResult;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.DistortionData;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.DistortionResult;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.EncryptData;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.EncryptResult;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.GetCameraStatusData;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.GetDirInfoData;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.GetDirInfoResult;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.GetDirSizeResult;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.GetYuntaiData;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.GetYuntaiResult;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.LightSensorResult;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.NDVIData;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.NDVIResult;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.PhotoTransmission;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.PhotoTransmissionData;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.SendBoundaryData;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.SendBoundaryResult;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.SendXConfigData;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.SendXConfigResult;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.SetImageResult;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.SetPixelData;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.SetPixelResult;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.SetRouteCameraConfigData;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.TakePhotoData;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.TakePhotoResult;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.TakePictureArgs;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.WorkModeData;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.YuntaiData;
import com.ralranix.agri.operation.session.protocol.fc.model.surcamera.YuntaiResult;
import com.ralranix.agri.operation.session.rover.annotations.CommandID;
import com.ralranix.agri.operation.session.rover.annotations.Module;

public interface CameraCommand {

    /**
     * 设置航线相机拍照模式,包括定时拍照或定距拍照
     * @param configData 配置数据
     * @return 配置结果
     */
    @CommandID(1)
    @Module(14)
    FCCommand<CameraConfigResult> setRouteCameraConfig(SetRouteCameraConfigData configData);

    /**
     * 触发拍照
     * @param photoData 拍照参数
     * @return 返回信息.
     */
    @CommandID(2)
    @Module(14)
    FCCommand<TakePhotoResult> takePhoto(TakePhotoData photoData);

    /**
     * 获取当前相机的工作状态信息
     * @param photoData 数据数据
     * @return 返回当前工作状态
     */
    @CommandID(4)
    @Module(14)
    FCCommand<CameraStatusResult> getCameraStatus(GetCameraStatusData photoData);

    /**
     * 获取当前相机的工作状态信息2
     * @param photoData 数据数据
     * @return 返回当前工作状态
     */
    @Module(14)
    @CommandID(28)
    FCCommand<CameraStatusResult> getCameraStatus2(GetCameraStatusData photoData);

    @CommandID(7)
    @Module(14)
    FCCommand<ClearCameraResult> clearCameraStorage(ClearCameraData data);

    /**
     * 设置农业项目地块边界
     * @param data 各点坐标信息（网络坐标）
     * @return 返回信息.
     */
    @CommandID(20)
    @Module(14)
    FCCommand<SendBoundaryResult> sendBoundary(SendBoundaryData data);

    /**
     * Id 29 falls between getCameraStatus2 (28) and aFCommand (30); the key travels in the
     * EncryptData payload.
     */
    @CommandID(29)
    @Module(14)
    FCCommand<EncryptResult> sendEncryptKey(EncryptData data);
    /**
     * Directory commands use consecutive ids: delete is 21, list size is 22 and directory info is
     * 23.
     */
    @CommandID(21)
    @Module(14)
    FCCommand<DeleteDirResult> deleteCameraDir(DeleteDirData data);

    /**
     * Sends the same GetDirInfoData payload type as getCameraDirInfo; the two requests differ in
     * command id and in the reply model, which is a size result here.
     */
    @CommandID(22)
    @Module(14)
    FCCommand<GetDirSizeResult> getCameraDirListSize(GetDirInfoData data);

    @CommandID(23)
    @Module(14)
    FCCommand<GetDirInfoResult> getCameraDirInfo(GetDirInfoData data);

    /**
     * Distortion (16) and pixel settings (15) are declared in reverse id order, as several
     * neighbouring pairs here are.
     */
    @CommandID(16)
    @Module(14)
    FCCommand<DistortionResult> distortionCommand(DistortionData data);

    @CommandID(15)
    @Module(14)
    FCCommand<SetPixelResult> setPixelCommand(SetPixelData data);

    /**
     * Carries a CameraImageArgs object although the parameter is named mode; the reply model is
     * SetImageResult.
     */
    @Module(14)
    @CommandID(12)
    FCCommand<SetImageResult> setCameraImageArgs(CameraImageArgs mode);

    @CommandID(19)
    @Module(14)
    FCCommand<SendXConfigResult> sendXConfig(SendXConfigData data);

    /**
     * Ids 30 to 33 run consecutively across aFCommand, setYuntai, setNDVI and getLightSensorData.
     */
    @CommandID(30)
    @Module(14)
    FCCommand<AFResult> aFCommand(AFData data);

    @Module(14)
    @CommandID(31)
    FCCommand<YuntaiResult> setYuntai(YuntaiData data);

    @Module(14)
    @CommandID(32)
    FCCommand<NDVIResult> setNDVI(NDVIData data);

    /**
     * The only camera command with no payload argument, so its request is defined by module 14 and
     * id 33 alone.
     */
    @Module(14)
    @CommandID(33)
    FCCommand<LightSensorResult> getLightSensorData();

    /**
     * Reading uses id 35 with a GetYuntaiData payload, while setting uses id 31 with YuntaiData,
     * and each has its own reply model.
     */
    @Module(14)
    @CommandID(35)
    FCCommand<GetYuntaiResult> getYuntaiData(GetYuntaiData data);

    /**
     * The reply model is the same class as the request, TakePictureArgs, unlike most commands
     * here, whose reply model differs from the payload class.
     */
    @CommandID(36)
    @Module(14)
    FCCommand<TakePictureArgs> takePictureWithArgs(TakePictureArgs args);

    /**
     * Like takePictureWithArgs, this sends and receives the same class, WorkModeData.
     */
    @CommandID(37)
    @Module(14)
    FCCommand<WorkModeData> switchWorkMode(WorkModeData data);

    /**
     * Sends and receives CheckInitData; id 38 is the highest command id among the camera commands.
     */
    @CommandID(38)
    @Module(14)
    FCCommand<CheckInitData> checkMultiInit(CheckInitData data);

    /**
     * Declared last although its id, 24, is lower than many above; the reply model
     * PhotoTransmission differs from the PhotoTransmissionData payload.
     */
    @CommandID(24)
    @Module(14)
    FCCommand<PhotoTransmission> setPhotoTransmissionType(PhotoTransmissionData data);

}
