/*
 * Declares the XSense command set as an interface of typed requests with no logic of its own.
 * Every method carries @Module(21) and a @CommandID. Each takes a request payload, which is a
 * model object, annotated ints or nothing. Each returns an FCCommand typed with the expected
 * reply. Setters that only report acceptance reply with Boolean. Queries for terrain, plan
 * progress, plan detail, interaction parameters and obstacle distance reply with dedicated result
 * models. Two setter families share a collection, object, object-over, collection-over naming: ids
 * 0x0020 to 0x0028 and ids 0x0040 to 0x0046, each stepping by two.
 */
package com.ralranix.agri.operation.session.protocol.fc;

import com.ralranix.agri.operation.session.protocol.fc.model.xsense.GlobalPlanDetailResult;
import com.ralranix.agri.operation.session.protocol.fc.model.xsense.GlobalPlanInfoResult;
import com.ralranix.agri.operation.session.protocol.fc.model.xsense.ParamsInfoResult;
import com.ralranix.agri.operation.session.protocol.fc.model.xsense.SetCollectionData;
import com.ralranix.agri.operation.session.protocol.fc.model.xsense.SetObjectData;
import com.ralranix.agri.operation.session.protocol.fc.model.xsense.SetObjectPointData;
import com.ralranix.agri.operation.session.protocol.fc.model.xsense.SetParamsInfoData;
import com.ralranix.agri.operation.session.protocol.fc.model.xsense.SetXSObjectData;
import com.ralranix.agri.operation.session.protocol.fc.model.xsense.XSenseCalibration;
import com.ralranix.agri.operation.session.protocol.fc.model.xsense.XSenseDebug;
import com.ralranix.agri.operation.session.protocol.fc.model.xsense.XSenseInfo;
import com.ralranix.agri.operation.session.protocol.fc.model.xsense.XSenseInspectionData;
import com.ralranix.agri.operation.session.protocol.fc.model.xsense.XSenseOaDistanceInfoResult;
import com.ralranix.agri.operation.session.protocol.fc.model.xsense.XSenseTerrainResult;
import com.ralranix.agri.operation.session.rover.annotations.CommandID;
import com.ralranix.agri.operation.session.rover.annotations.Module;
import com.ralranix.agri.operation.session.rover.annotations.U16;
import com.ralranix.agri.operation.session.rover.annotations.U8;

/**
 * Declaration order is not id order (0x0001, 0x0029, 0x0002 come first). Every id in the interface
 * is distinct, so a new method needs an id not already used here.
 */
public interface XSenseCommands {

    /**
     * 调试模式
     */
    @Module(21)
    @CommandID(0x0001)
    FCCommand<XSenseDebug> setXSenseDebug(XSenseDebug xSenseDebug);

    /**
     * 标定控制
     */
    @Module(21)
    @CommandID(0x0029)
    FCCommand<XSenseCalibration.Result> setCalibration(XSenseCalibration.Param param);

    /**
     * 获取XSense 状态
     */
    @Module(21)
    @CommandID(0x0002)
    FCCommand<XSenseInfo> getXSenseInfo(XSenseInfo info);

    /**
     * Opens the 0x0020 family; the reply is only a Boolean, so no collection data comes back.
     */
    @Module(21)
    @CommandID(0x0020)
    FCCommand<Boolean> setCollection(SetCollectionData data);

    /**
     * Sends one object described by SetObjectData at 0x0022, two above setCollection.
     */
    @Module(21)
    @CommandID(0x0022)
    FCCommand<Boolean> setObject(SetObjectData data);

    /**
     * Sends object point data as SetObjectPointData at 0x0024.
     */
    @Module(21)
    @CommandID(0x0024)
    FCCommand<Boolean> setObjectPoint(SetObjectPointData data);

    /**
     * Declares no parameters, unlike the neighbouring setters, so the command is identified by id
     * 0x0026 alone.
     */
    @Module(21)
    @CommandID(0x0026)
    FCCommand<Boolean> setObjectOver();

    @Module(21)
    @CommandID(0x0028)
    FCCommand<Boolean> setCollectionOver(@U8 int status);

    /**
     * 设置巡检参数
     */
    @Module(21)
    @CommandID(0x0030)
    FCCommand<XSenseInspectionData> setXSenseInspection(XSenseInspectionData data);

    /**
     * 请求地形数据
     */
    @Module(21)
    @CommandID(0x0033)
    FCCommand<XSenseTerrainResult> getXSenseTerrain();

    /**
     * 请求规划航线执行情况
     */
    @Module(21)
    @CommandID(0x0034)
    FCCommand<GlobalPlanInfoResult> getGlobalPlanInfo();

    /**
     * 请求全局规划详情
     */
    @Module(21)
    @CommandID(0x0035)
    FCCommand<GlobalPlanDetailResult> getGlobalPlanDetail();

    /**
     * 设置交互参数
     */
    @Module(21)
    @CommandID(0x0036)
    FCCommand<Boolean> setParamsInfo(SetParamsInfoData data);

    /**
     * 请求交互参数
     */
    @Module(21)
    @CommandID(0x0037)
    FCCommand<ParamsInfoResult> getParamsInfo();

    /**
     * 请求避障距离信息
     */
    @Module(21)
    @CommandID(0x0038)
    FCCommand<XSenseOaDistanceInfoResult> getXSenseOaDistanceInfo();

    /**
     * 设置避障对象集合
     */
    @Module(21)
    @CommandID(0x0040)
    FCCommand<Boolean> setXSCollection(@U16 int total, @U16 int index);

    /**
     * 设置避障对象
     */
    @Module(21)
    @CommandID(0x0042)
    FCCommand<Boolean> setXSObject(SetXSObjectData data);

    /**
     * 设置避障对象完成
     */
    @Module(21)
    @CommandID(0x0044)
    FCCommand<Boolean> setXSObjectOver();

    /**
     * 设置避障集合结束
     */
    @Module(21)
    @CommandID(0x0046)
    FCCommand<Boolean> setXSCollectionOver(@U8 int status);
}
