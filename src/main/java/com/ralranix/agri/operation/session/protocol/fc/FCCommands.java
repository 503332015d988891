/*
 * Declares flight-controller commands as annotated methods that return FCCommand objects typed by
 * the expected reply; this interface holds no implementation. Unlike the camera commands, most
 * methods carry no Module annotation: only setDynamicalSystemTest and setTapAndGoToFC name module
 * 1, and one other method names module 21. Many command ids are shared, for example 2, 3, 17, 48
 * and 49, so one id covers several variants told apart by the payload class, the reply type or the
 * module. Where a method takes a model object and returns the same class, that class describes
 * both request and reply. setRC and testMode are marked NoResponse.
 */
package com.ralranix.agri.operation.session.protocol.fc;

import com.ralranix.agri.operation.session.protocol.fc.model.BatteryStatus;
import com.ralranix.agri.operation.session.protocol.fc.model.Command0x19;
import com.ralranix.agri.operation.session.protocol.fc.model.CreateRouteRecord;
import com.ralranix.agri.operation.session.protocol.fc.model.DeleteRouteRecord;
import com.ralranix.agri.operation.session.protocol.fc.model.EmulatorStatusData;
import com.ralranix.agri.operation.session.protocol.fc.model.FCConfig;
import com.ralranix.agri.operation.session.protocol.fc.model.FCConfig2Data;
import com.ralranix.agri.operation.session.protocol.fc.model.FCConfigV2;
import com.ralranix.agri.operation.session.protocol.fc.model.FCDataA1;
import com.ralranix.agri.operation.session.protocol.fc.model.FCDataResult;
import com.ralranix.agri.operation.session.protocol.fc.model.FCFileCheck;
import com.ralranix.agri.operation.session.protocol.fc.model.FCFileClose;
import com.ralranix.agri.operation.session.protocol.fc.model.FCFileDelete;
import com.ralranix.agri.operation.session.protocol.fc.model.FCFileOpen;
import com.ralranix.agri.operation.session.protocol.fc.model.FCFileRead;
import com.ralranix.agri.operation.session.protocol.fc.model.FCFileWrite;
import com.ralranix.agri.operation.session.protocol.fc.model.FCImuData;
import com.ralranix.agri.operation.session.protocol.fc.model.FCInfoResult;
import com.ralranix.agri.operation.session.protocol.fc.model.FCInsCalibrate;
import com.ralranix.agri.operation.session.protocol.fc.model.FCInsCalibrateStatus;
import com.ralranix.agri.operation.session.protocol.fc.model.FCInsResult;
import com.ralranix.agri.operation.session.protocol.fc.model.FCInsStatusData;
import com.ralranix.agri.operation.session.protocol.fc.model.FCOutput1Data;
import com.ralranix.agri.operation.session.protocol.fc.model.FCOutput5Data;
import com.ralranix.agri.operation.session.protocol.fc.model.FCOutput7ArgsData;
import com.ralranix.agri.operation.session.protocol.fc.model.FCOutput7Data;
import com.ralranix.agri.operation.session.protocol.fc.model.FCOutput9Data;
import com.ralranix.agri.operation.session.protocol.fc.model.FCOutputData;
import com.ralranix.agri.operation.session.protocol.fc.model.FCRadarData;
import com.ralranix.agri.operation.session.protocol.fc.model.FCRadarSafeHeight;
import com.ralranix.agri.operation.session.protocol.fc.model.HomeInfoResult;
import com.ralranix.agri.operation.session.protocol.fc.model.ModulesResult;
import com.ralranix.agri.operation.session.protocol.fc.model.PowerSystemStatusResult;
import com.ralranix.agri.operation.session.protocol.fc.model.RouteConfigResult;
import com.ralranix.agri.operation.session.protocol.fc.model.RouteDataResult;
import com.ralranix.agri.operation.session.protocol.fc.model.RouteRecord;
import com.ralranix.agri.operation.session.protocol.fc.model.SetEmulatorData;
import com.ralranix.agri.operation.session.protocol.fc.model.SetFCConfig2Data;
import com.ralranix.agri.operation.session.protocol.fc.model.SetFCConfigData;
import com.ralranix.agri.operation.session.protocol.fc.model.SetFCConfigV2Data;
import com.ralranix.agri.operation.session.protocol.fc.model.SetGoHomeConfigData;
import com.ralranix.agri.operation.session.protocol.fc.model.SetRCData;
import com.ralranix.agri.operation.session.protocol.fc.model.SetRouteConfigData;
import com.ralranix.agri.operation.session.protocol.fc.model.SetRouteDynamicOptionData;
import com.ralranix.agri.operation.session.protocol.fc.model.SetSwitchesData;
import com.ralranix.agri.operation.session.protocol.fc.model.SetTapAndGoToFCData;
import com.ralranix.agri.operation.session.protocol.fc.model.SetTapAndGoToXSenseData;
import com.ralranix.agri.operation.session.protocol.fc.model.SetWayPointData;
import com.ralranix.agri.operation.session.protocol.fc.model.SetXSenseObstacleAvoidData;
import com.ralranix.agri.operation.session.protocol.fc.model.SlamDataResult;
import com.ralranix.agri.operation.session.protocol.fc.model.TapAndGoResult;
import com.ralranix.agri.operation.session.protocol.fc.model.TestModeResult;
import com.ralranix.agri.operation.session.protocol.fc.model.WayPointResult;
import com.ralranix.agri.operation.session.protocol.fc.model.XinChenDebug;
import com.ralranix.agri.operation.session.rover.annotations.CommandID;
import com.ralranix.agri.operation.session.rover.annotations.Module;
import com.ralranix.agri.operation.session.rover.annotations.NoResponse;
import com.ralranix.agri.operation.session.rover.annotations.U16;
import com.ralranix.agri.operation.session.rover.annotations.U8;

public interface FCCommands {
    /**
     * 设取飞控设备信息,如飞控软硬件版本、无人机型号、电池序列号、遥控器序列号等
     *
     * @return 返回飞控信息
     */
    @CommandID(1)
    FCCommand<FCInfoResult> getFCInfo();

    /**
     * 获取无人机当前解析的无人机模块信息
     *
     * @param param 索引，0为无人机信息，1为遥控器信息
     * @return 返回当前解析的无人机模块信息
     */
    @CommandID(16)
    FCCommand<ModulesResult> getModules(@U8 int param);

    /**
     * 设置无人机的状态标志位，包括解锁锁定、GPS模式、遥控模式等
     *
     * @param correct1 点校正时指定的参数1或者航向校正时指定的朝向。飞机解锁时该值为0（默认），飞机锁定时该值为等于1（默认）
     * @param correct2 点校正时指定的参数2。
     * @return 返回执行结果
     */
    @CommandID(6)
    FCCommand<Boolean> setFlight(@U8 int correct1, @U8 int correct2);

    /**
     * 实时运动控制，飞控会关闭APP遥控锁定，不接受APP遥控消息，2s超时后向APP发送遥控重新锁定通知
     *
     * @param rcdata 操作数据，升降、横滚、俯仰、偏航，取值范围[-1000,1000]为标准值
     * @return 返回执行结果
     */
    @NoResponse
    @CommandID(5)
    FCCommand<Boolean> setRC(SetRCData rcdata);

    /**
     * 获取飞控实时状态（包括飞机实时位置5hz间隔，姿态数据实时200hz间隔）RC信息100hz
     *
     * @return 返回实时状态
     */
    @CommandID(4)
    FCCommand<FCDataResult> getFCData();

    /**
     * Shares id 4 with getFCData and, like it, takes no argument, so the two requests differ only
     * in the reply type, FCDataA1 here.
     */
    @CommandID(4)
    FCCommand<FCDataA1> getFCDataA1();

    /**
     * 获取无人机电池状态，电芯、电量、电流、电压等
     *
     * @return 返回电池状态
     */
    @CommandID(20)
    FCCommand<BatteryStatus> getBatteryStatus();

    /**
     * 获取无人机电源系统通讯状态
     *
     * @return 返回电源系统状态
     */
    @CommandID(21)
    FCCommand<PowerSystemStatusResult> getPowerSystemStatus();

    /**
     * 设置无人机系统动态状态参数，如：飞机姿态、规划检查、挂载调试、紧急动作等
     *
     * @param testmode 测试模式，（规划路径检查飞行、飞机姿态调试、挂载点调试等，支持扩展，目前支持的参数如下
     *                 1、等于0，无动态测试
     *                 2、等于1，路径规划检查模式，起飞5m高度，飞机动力全部为默认值，解锁后电机开始方向，如果此时执行task，无人机执行喷洒航线
     *                 3、等于2，飞机姿态调试测试模式，起飞5m高度，角度姿态环依据飞机姿态配置规划飞行
     *                 4、等于3，挂载点调试测试模式，无人机执行上下点动做和左右点动作，上下事r实际的高度变化两百分之五米，左右是实际的百米运动要求，执行完成一次后切换。
     *                 0xFF、APP遥控紧急动作（超时不给指令停止原有动作）
     *                 bit 0: 0-正常模式，1-只改变遥控有效性，并不改变自动驾驶，按键无效
     *                 bit 1: 0x0-遥控启动，0x1-遥控停止
     *                 bit 2-5: 保留
     *                 bit 6-7: 01-紧急操作
     * @return 返回设置执行结果
     */
    @Module(1)
    @CommandID(22)
    FCCommand<Boolean> setDynamicalSystemTest(@U16 int testmode);

    /**
     * 设置无人机基础参数
     *
     * @param config 基础参数
     * @return 设置结果
     */
    @CommandID(3)
    FCCommand<Boolean> setFCConfig(SetFCConfigData config);

    /**
     * 获取无人机基础参数
     *
     * @return 基础参数
     */
    @CommandID(2)
    FCCommand<FCConfig> getFCConfig();

    /**
     * Id 2 is shared by getFCConfig, getFCConfig2 and getFCConfigV2; this variant sends an
     * FCConfig2Data and expects the same class back.
     */
    @CommandID(2)
    FCCommand<FCConfig2Data> getFCConfig2(FCConfig2Data config);

    /**
     * Id 3 is shared by the three config setters, so choosing a config version means choosing the
     * payload class: SetFCConfigData, SetFCConfig2Data or SetFCConfigV2Data.
     */
    @CommandID(3)
    FCCommand<Boolean> setFCConfig2(SetFCConfig2Data config);

    /**
     * Takes no argument, like getFCConfig, so it differs from that call only in its reply type,
     * FCConfigV2.
     */
    @CommandID(2)//最新版本的设置
    FCCommand<FCConfigV2> getFCConfigV2();

    @CommandID(3)//最新版本的设置
    FCCommand<Boolean> setFCConfigV2(SetFCConfigV2Data config);

    /**
     * 设置虚拟路径点，实时设置飞机跟踪航点，可以在手动模式使用	最读航点进行实时设置
     *
     * @param wayPointData 包括 下标,Lat, Lon, Alt, Version
     * @return 执行结果
     */
    @CommandID(11)
    FCCommand<Boolean> setWayPoint(SetWayPointData wayPointData);

    /**
     * 获取无人机当前跟踪航点
     *
     * @param index 无人机当前跟踪航点
     * @return 跟踪航点信息
     */
    @CommandID(10)
    FCCommand<WayPointResult> getWayPoint(@U8 int index);

    /**
     * 设置广播配置，各个消息的广播频率配置
     *
     * @param config 广播配置
     * @return 配置结果
     */
    @CommandID(13)
    FCCommand<Boolean> setSwitches(SetSwitchesData config);

    /**
     * 获取飞控实时输出数据集合，数据包括：[imu、 xy速度、imu时间戳、GPS时间戳、RC转化输出、500hz]
     * 电机BLDC加速度、油门控制、典矩控制、偏航控制、xy位置等
     *
     * @param config 指定输出项配置
     * @return 各个数据项
     */
    @CommandID(17)
    FCCommand<FCOutputData> getFCOutputData(FCOutputData config);

    /**
     * Id 17 serves getFCOutputData and five numbered or argument variants, plus getFCInsData; each
     * output variant sends an object of the class it returns.
     */
    @CommandID(17)
    FCCommand<FCOutput1Data> getFCOutputData1(FCOutput1Data config);
@CommandID(17)
    FCCommand<FCOutput7Data> getFCOutputData7(FCOutput7Data config);
@CommandID(17)
    FCCommand<FCOutput9Data> getFCOutputData9(FCOutput9Data config);
@CommandID(17)
    FCCommand<FCOutput5Data> getFCOutputData5(FCOutput5Data config);
/**
 * Like the other id 17 output variants, this sends and expects the same class, FCOutput7ArgsData.
 */
@CommandID(17)
    FCCommand<FCOutput7ArgsData> getFCOutputData7Args(FCOutput7ArgsData config);

    /**
     * 设置航线动态选项
     *
     * @param config 航线动态选项
     * @return 配置结果
     */
    @CommandID(31)
    FCCommand<Boolean> setRouteDynamicOption(SetRouteDynamicOptionData config);

    /**
     * 获取无人机降落点IC校正信息，主要用于无人机HOME点校正
     *
     * @return HOME点信息
     */
    @CommandID(29)
    FCCommand<HomeInfoResult> getHomeInfo();

    /**
     * 设置GohomeConfig配置
     *
     * @return 执行结果
     */
    @CommandID(28)
    FCCommand<Boolean> setGohomeConfig(SetGoHomeConfigData config);

    /**
     * 获取SLAM感知数据项，硬件更新周期100hz,消息更新周期100hz
     *
     * @return SLAM感知数据包含[camD距离数据、camE速度、H、W、D方向定位、P定位状态、S定位种子、U定位结果、F感知数据帧、R定位过程延时、C终端数据监视]
     */
    @CommandID(24)
    FCCommand<SlamDataResult> getSlamData();

    /**
     * 设置视觉避障，配置SLAM数据，SlamData=1---Slam 会更新每个点的位置（更新0,100做障碍点告知）
     *
     * @param config 视觉避障配置
     * @return 执行结果
     */
    @Module(1)
    @CommandID(26)
    FCCommand<Boolean> setTapAndGoToFC(SetTapAndGoToFCData config);

    /**
     * Same command id 26 as setTapAndGoToFC; the module annotation, 21 here against 1 there, and
     * the payload class set the two apart.
     */
    @Module(21)
    @CommandID(26)
    FCCommand<Boolean> setTapAndGoToXSense(SetTapAndGoToXSenseData payload);

    /**
     * 获取避障过程数据
     *
     * @return 过程数据[检测点数、原始航线点数、总航线点数、状态码、WarnData、MotionMode、]
     */
    @CommandID(27)
    FCCommand<TapAndGoResult> getTapAndGo();

    /**
     * Command id 25 is 0x19 in hexadecimal, the number in the reply class name; this call takes no
     * argument.
     */
    @CommandID(25)
    FCCommand<Command0x19> getCommand0x19();

    /**
     * Id 46 is not shared with any other method here, and the reply is a plain Boolean.
     */
    @CommandID(46)
    FCCommand<Boolean> setXSenseObstacleAvoid(SetXSenseObstacleAvoidData data);

    /**
     * Id 48 covers six file operations: open, check, delete, close, read and write. Each uses the
     * Param and Result classes nested in its own model, and the Param class is what differs
     * between their requests.
     */
    @CommandID(48)
    FCCommand<FCFileOpen.Result> fileOpen(FCFileOpen.Param params);

    @CommandID(48)
    FCCommand<FCFileCheck.Result> fileCheck(FCFileCheck.Param params);

    @CommandID(48)
    FCCommand<FCFileDelete.Result> fileDelete(FCFileDelete.Param params);


    @CommandID(48)
    FCCommand<FCFileClose.Result> fileClose(FCFileClose.Param params);

    @CommandID(48)
    FCCommand<FCFileRead.Result> fileRead(FCFileRead.Param params);

    @CommandID(48)
    FCCommand<FCFileWrite.Result> fileWrite(FCFileWrite.Param params);

    /**
     * 获取IMU信息
     *
     * @return IMU信息
     */
    @CommandID(49)
    FCCommand<FCImuData> getIMUData(FCImuData param);

    /**
     * 获取INS状态数据
     *
     * @param param 参数
     * @return 结果
     */
    @CommandID(49)
    FCCommand<FCInsStatusData> getFCInsStatus(FCInsStatusData param);

    /**
     * 通知INS进行数据校正
     *
     * @param param 参数
     * @return 结果
     */
    @CommandID(49)
    FCCommand<FCInsCalibrate> setFCInsCalibrate(FCInsCalibrate param);

    /**
     * 获取INS校正状态
     *
     * @param param 数据
     * @return 结果
     */
    @CommandID(49)
    FCCommand<FCInsCalibrateStatus> getFCInsCalibrateStatus(FCInsCalibrateStatus param);

    /**
     * Also id 17, but it sends a single int where the output variants send a model object, and it
     * expects FCInsResult.
     */
    @CommandID(17)
    FCCommand<FCInsResult> getFCInsData(@U8 int param);

    /**
     * setEmulator and getEmulatorStatus share id 44 and both declare a Boolean reply; the payload
     * class, SetEmulatorData or EmulatorStatusData, separates them.
     */
    @CommandID(44)
    FCCommand<Boolean> setEmulator(SetEmulatorData param);

    @CommandID(44)
    FCCommand<Boolean> getEmulatorStatus(EmulatorStatusData param);

    /**
     * Route records use ids 40 to 42 for create, delete and get, each with its own model class.
     */
    @CommandID(40)
    FCCommand<Boolean> createRouteRecord(CreateRouteRecord param);

    @CommandID(41)
    FCCommand<Boolean> deleteRouteRecord(DeleteRouteRecord param);

    /**
     * The same RouteRecord class serves as both request and reply.
     */
    @CommandID(42)
    FCCommand<RouteRecord> getRouteRecord(RouteRecord param);

    /**
     * calCompass and calCompass2 share id 12; the second adds one int argument named magCaliType.
     */
    @CommandID(12)
    FCCommand<Boolean> calCompass();

    @CommandID(12)
    FCCommand<Boolean> calCompass2(@U8 int magCaliType);

    /**
     * Id 51 is shared with setRadarSafeHeight, which uses nested Param and Result classes instead
     * of this single FCRadarData class.
     */
    @CommandID(51)
    FCCommand<FCRadarData> getSensesOfRadar(FCRadarData radarData);

    /**
     * Route configuration uses id 8 to set and id 7 to read, and route data is read with id 9.
     */
    @CommandID(8)
    FCCommand<Boolean> setRouteConfig(SetRouteConfigData param);

    @CommandID(7)
    FCCommand<RouteConfigResult> getRouteConfig();

    @CommandID(9)
    FCCommand<RouteDataResult> getRouteData();

    /**
     * Id 54 serves both the get and the set debug calls, which are told apart by their nested
     * Param classes.
     */
    @CommandID(54)
    FCCommand<XinChenDebug.GetData.Result> getXinChenDebugData(XinChenDebug.GetData.Param param);

    @CommandID(54)
    FCCommand<XinChenDebug.SetData.Result> setXinChenDebugData(XinChenDebug.SetData.Param param);

    @CommandID(51)
    FCCommand<FCRadarSafeHeight.Result> setRadarSafeHeight(FCRadarSafeHeight.Param param);

    /**
     * 设置测试模式
     *
     * @return 结果
     */
    @NoResponse
    @CommandID(241)
    FCCommand<TestModeResult> testMode(@U16 int mode);
}
