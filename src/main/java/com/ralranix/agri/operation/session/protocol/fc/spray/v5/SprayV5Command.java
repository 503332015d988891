/*
 * Declares the spray module's command set: every method carries a @CommandID and @Module(10) and
 * returns an FCCommand typed to what its reply decodes into. Read commands yield a dedicated
 * result model, while every set or control command yields Boolean. Setters that send data take a
 * model object; setSprayControlData pairs a U8 mode with a SprayControlData subclass, and the two
 * should agree, since each subclass encodes a different byte layout. Command ids run from 0x0020
 * to 0x0041 with gaps, so a new method needs an id not already used here.
 */
package com.ralranix.agri.operation.session.protocol.fc.spray.v5;

import com.ralranix.agri.operation.session.protocol.fc.FCCommand;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v5.SetSprayCalibrationConfigData;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v5.SetSprayConfigData;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v5.SetSprayDisableConfigData;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v5.SetSprayDisableSegmentData;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v5.SprayCalibrationDataV2Result;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v5.SprayConfigResult;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v5.SprayControlDataResult;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v5.SprayExceptionDataReuslt;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v5.SprayInspectionDataResult;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v5.SprayStatusResult;
import com.ralranix.agri.operation.session.protocol.fc.spray.v5.model.SprayControlData;
import com.ralranix.agri.operation.session.rover.annotations.CommandID;
import com.ralranix.agri.operation.session.rover.annotations.Module;
import com.ralranix.agri.operation.session.rover.annotations.U8;

/**
 * 喷洒模块命令
 */

public interface SprayV5Command {

    /**
     * 回读喷洒参数
     */
    @CommandID((short)0x0020)
    @Module(10)
    FCCommand<SprayConfigResult> getSprayConfig();

    /**
     * 设置喷洒基础参数
     */
    @CommandID((short)0x0021)
    @Module(10)
    FCCommand<Boolean> setSprayConfig(SetSprayConfigData data);

    /**
     * 回读喷洒控制参数
     */
    @CommandID((short)0x0022)
    @Module(10)
    FCCommand<SprayControlDataResult> getSprayControlData();

    /**
     * 设置喷洒控制参数，mode 为对应的喷洒模式
     */
    @CommandID((short)0x0023)
    @Module(10)
    FCCommand<Boolean> setSprayControlData(@U8() int mode, SprayControlData data);

    /**
     * 控制喷洒模块的开关
     */
    @CommandID((short)0x0024)
    @Module(10)
    FCCommand<Boolean> setSprayControl(@U8() int control);

    /**
     * 回读喷洒状态
     */
    @CommandID((short)0x0025)
    @Module(10)
    FCCommand<SprayStatusResult> getSprayStatus();

    /**
     * 回读喷洒检查数据
     */
    @CommandID((short)0x0026)
    @Module(10)
    FCCommand<SprayInspectionDataResult> getSprayInspectionData();

    /**
     * 回读校准后的流量、转速参数
     */
    @CommandID((short)0x0027)
    @Module(10)
    FCCommand<SprayCalibrationDataV2Result> getSprayCalibrationDataV2();

    /**
     * 设置喷洒校准配置
     */
    @CommandID((short)0x0028)
    @Module(10)
    FCCommand<Boolean> setSprayCalibrationConfig(SetSprayCalibrationConfigData data);

    /**
     * 向飞控回读喷洒异常
     */
    @CommandID((short)0x0029)
    @Module(10)
    FCCommand<SprayExceptionDataReuslt> getSprayExceptionData();

    /**
     * 向飞控发送清除异常指令
     */
    @CommandID((short)0x002a)
    @Module(10)
    FCCommand<Boolean> setSprayExceptionClean();

    /**
     * Takes no parameters and, like the other setters, returns Boolean, so the annotations are the
     * only thing that tells it apart from other no-argument setters such as setSprayException. Its
     * id 0x002d falls after setSprayExceptionClean at 0x002a; 0x002b, 0x002c and 0x002e are not
     * used in this interface.
     */
    @CommandID((short)0x002d)
    @Module(10)
    FCCommand<Boolean> setSprayTwinkle();

    /**
     * 喷洒异常测试
     */
    @CommandID((short)0x002f)
    @Module(10)
    FCCommand<Boolean> setSprayException_ForTest();

    /**
     * 设置喷洒异常
     */
    @CommandID((short)0x0030)
    @Module(10)
    FCCommand<Boolean> setSprayException();

    /**
     * 设置喷洒ON/OFF配置
     */
    @CommandID((short)0x0040)
    @Module(10)
    FCCommand<Boolean> setSprayDisableConfig(SetSprayDisableConfigData data);


    /**
     * 设置某一个段禁止喷洒
     */
    @CommandID((short)0x0041)
    @Module(10)
    FCCommand<Boolean> setSprayDisableSegment(SetSprayDisableSegmentData data);
}
