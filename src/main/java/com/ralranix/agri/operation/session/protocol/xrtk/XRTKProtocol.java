package com.ralranix.agri.operation.session.protocol.xrtk;

import com.ralranix.agri.operation.session.protocol.xrtk.model.APN;
import com.ralranix.agri.operation.session.protocol.xrtk.model.Cors;
import com.ralranix.agri.operation.session.protocol.xrtk.model.DeviceInfo;
import com.ralranix.agri.operation.session.protocol.xrtk.model.DeviceStatus;
import com.ralranix.agri.operation.session.protocol.xrtk.model.FirmwareInfo;
import com.ralranix.agri.operation.session.protocol.xrtk.model.LoginCorsStatus;
import com.ralranix.agri.operation.session.protocol.xrtk.model.NetworkCardInfo;
import com.ralranix.agri.operation.session.protocol.xrtk.model.RTKConfig;
import com.ralranix.agri.operation.session.protocol.xrtk.model.RemoteStationInfo;
import com.ralranix.agri.operation.session.protocol.xrtk.model.RemoteStationV3;
import com.ralranix.agri.operation.session.protocol.xrtk.model.StationConfig;
import com.ralranix.agri.operation.session.protocol.xrtk.model.Token;
import com.ralranix.agri.operation.session.protocol.xrtk.model.UpdateNotification;
import com.ralranix.agri.operation.session.protocol.xrtk.model.UpdatePackage;
import com.ralranix.agri.operation.session.rover.annotations.CommandID;
import com.ralranix.agri.operation.session.rover.annotations.U8;
import com.ralranix.agri.operation.session.session.XRTKCommand;

public interface XRTKProtocol {

    /**
     * 获取固件信息
     *
     * @return rtk payload with device info
     */
    @CommandID(0x01)
    XRTKCommand<DeviceInfo> getDeviceInfo();

    /**
     * 获取固件状态
     *
     * @return rtk payload with device status
     */
    @CommandID(0x02)
    XRTKCommand<DeviceStatus> getDeviceStatus();

    /**
     * 获取电台的配置信息
     * Get rtk station config
     *
     * @return rtk payload with station config
     */
    @CommandID(0x03)
    XRTKCommand<StationConfig> getStationConfig();

    /**
     * 设置电台信息
     * Set rtk station config
     *
     * @param config rtk station config
     * @return
     */
    @CommandID(0x03)
    XRTKCommand<Boolean> setStationConfig(StationConfig config);

    /**
     * 配置rtk功能
     * rtk function config
     *
     * @return rtk payload with rtk config
     */
    @CommandID(0x04)
    XRTKCommand<RTKConfig> getRTKConfig();

    /**
     * 配置rtk功能
     * rtk function config
     *
     * @param config rtk config
     * @return
     */
    @CommandID(0x04)
    XRTKCommand<Boolean> setRTKConfig(RTKConfig config);

    /**
     * 转发rtcm数据
     * Forward RTCM data
     *
     * @param cmd rtcm buffer command
     */
    @CommandID(0x05)
    XRTKCommand<Boolean> sendRTCMFrame(byte[] cmd);

    /**
     * 选台操作
     * Search a station by channel
     *
     * @param channel
     * @return
     */
    @CommandID(0x06)
    XRTKCommand<RemoteStationV3> searchStationByChannel(@U8 int channel);

    /**
     * 获取设备选中的地面站
     * Get a selected remote station info
     *
     * @return rtk payload with remote station info
     */
    @CommandID(0x07)
    XRTKCommand<RemoteStationInfo> getRemoteStationInfo();

    /**
     * 设置设备选中的地面站
     * Set a remote station which will be switch to
     *
     * @param station remote station
     * @return
     */
    @CommandID(0x07)
    XRTKCommand<Boolean> setRemoteStationInfo(RemoteStationInfo station);

    /**
     * 登陆 cors
     * login cors
     *
     * @param cors
     * @return login status
     */
    @CommandID(0x08)
    XRTKCommand<LoginCorsStatus> loginCors(Cors cors);

    /**
     * 获取指定站到token
     * get special cors token
     *
     * @param idArray
     * @return
     */
    @CommandID(0x09)
    XRTKCommand<Token> getToken(byte[] idArray);

    /**
     * 获取网卡信息
     * get network card info
     *
     * @return
     */
    @CommandID(0x0F)
    XRTKCommand<NetworkCardInfo> getNetworkCardInfo();

    /**
     * 配置apn
     * Set APN
     *
     * @param apn
     * @return
     */
    @CommandID(0x0D)
    XRTKCommand<Boolean> setAPN(APN apn);

    /**
     * 固件升级
     * Firmware update
     *
     * @param pack
     * @return
     */
    @CommandID(0xF2)
    XRTKCommand<UpdatePackage> update(UpdatePackage pack);

    /**
     * Send firmware info, command 0xF1.
     */
    @CommandID(0xF1)
    XRTKCommand<Boolean> sendFirmwareInfo(FirmwareInfo firmwareInfo);

    /**
     * Send an update notification, command 0xF0.
     */
    @CommandID(0xF0)
    XRTKCommand<Boolean> sendUpdateNotification(UpdateNotification notification);

    /**
     * 恢复出厂设置
     * factory reset
     *
     * @return true is success, otherwise the failure
     */
    @CommandID(0xE1)
    XRTKCommand<Boolean> factoryReset();

    /**
     * 应用设置
     * To apply config
     *
     * @return true is success, otherwise the failure
     */
    @CommandID(0xE2)
    XRTKCommand<Boolean> apply();
}
