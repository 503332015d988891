/*
 * Declares the version-3 spray command set on module 10, with each reply typed through FCCommand.
 * Beside config and status, it replaces the task calls with mode control data and adds inspection,
 * calibration config, exception handling and no-spray zone commands up to 0x41.
 * setSprayControlData takes the abstract SprayControlData, so any of the SprayModeN payload
 * classes can be sent under 0x23. The declaration order does not follow the command ID order, so
 * locate calls by ID.
 */
package com.ralranix.agri.operation.session.protocol.fc.spray.v3;

import com.ralranix.agri.operation.session.protocol.fc.FCCommand;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v3.SetSprayCalibrationConfigData;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v3.SetSprayConfigData;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v3.SetSprayDisableConfigData;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v3.SetSprayDisableSegmentData;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v3.SprayCalibrationDataResult;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v3.SprayCalibrationDataV2Result;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v3.SprayConfigResult;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v3.SprayControlDataResult;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v3.SprayExceptionDataResult;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v3.SprayInspectionDataResult;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v3.SprayStatusResult;
import com.ralranix.agri.operation.session.protocol.fc.spray.v3.model.SprayControlData;
import com.ralranix.agri.operation.session.rover.annotations.CommandID;
import com.ralranix.agri.operation.session.rover.annotations.Module;
import com.ralranix.agri.operation.session.rover.annotations.U8;

public interface SprayV3Command {

    /**
     * 0x20 and 0x21 read and write the config as in versions 1 and 2, but with version-3 models.
     */
    @CommandID(0x20)
    @Module(10)
    FCCommand<SprayConfigResult> getSprayConfig();

    @CommandID(0x21)
    @Module(10)
    FCCommand<Boolean> setSprayConfig(SetSprayConfigData data);

    /**
     * SN : 暂未用到，需要写0
     *
     * @return 喷洒参数
     */
    @CommandID(0x22)
    @Module(10)
    FCCommand<SprayControlDataResult> getSprayControlData(@U8 int SN);

    /**
     * SN，参考getSprayControlData
     *
     * @param data 设置参数
     * @return 结果
     */
    @CommandID(0x23)
    @Module(10)
    FCCommand<Boolean> setSprayControlData(@U8 int SN, SprayControlData data);

    @CommandID(0x24)
    @Module(10)
    FCCommand<Boolean> setSprayControl(@U8 int enableFlag);

    @CommandID(0x25)
    @Module(10)
    FCCommand<SprayStatusResult> getSprayStatus();

    /**
     * 0x26 reads inspection data in this version, whereas versions 1 and 2 use 0x26 for
     * setSprayPump.
     */
    @CommandID(0x26)
    @Module(10)
    FCCommand<SprayInspectionDataResult> getSprayInspectionData();

    @CommandID(0x28)
    @Module(10)
    FCCommand<Boolean> setSprayCalibrationConfig(SetSprayCalibrationConfigData data);

    /**
     * This method and getSprayCalibrationDataV2 both use 0x27 with no argument and differ only in
     * the result model the reply is decoded into. Unlike the version-2 0x2F getter, neither takes
     * an SN.
     */
    @CommandID(0x27)
    @Module(10)
    FCCommand<SprayCalibrationDataResult> getSprayCalibrationData();

    @CommandID(0x27)
    @Module(10)
    FCCommand<SprayCalibrationDataV2Result> getSprayCalibrationDataV2();

    /**
     * 获取异常处理配置
     */
    @CommandID(0x29)
    @Module(10)
    FCCommand<SprayExceptionDataResult> getSprayExceptionData();

    /**
     * 发送异常
     *
     * @return Boolean
     */
    @CommandID(0x30)
    @Module(10)
    FCCommand<Boolean> setSprayException();

    /**
     * 异常处理complete
     */
    @CommandID(0x2A)
    @Module(10)
    FCCommand<Boolean> setSprayExceptionClean();

    /**
     * 测试异常处理
     */
    @CommandID(0x2F)
    @Module(10)
    FCCommand<Boolean> setSprayException_ForTest();

    /**
     * 设置禁喷区域
     */
    @CommandID(0x40)
    @Module(10)
    FCCommand<Boolean> setSprayDisableConfig(SetSprayDisableConfigData data);

    /**
     * 设置禁喷区域段进行迂回
     */
    @CommandID(0x41)
    @Module(10)
    FCCommand<Boolean> setSprayDisableSegment(SetSprayDisableSegmentData data);
}
