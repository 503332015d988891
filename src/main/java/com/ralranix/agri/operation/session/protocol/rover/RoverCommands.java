/*
 * Declares the rover command set as FCCommand-returning methods keyed only by CommandID, with no
 * Module tag, unlike the SurCamera interfaces. Queries are typed to return parsed models such as
 * RoverStatus, BatteryStatus and SetRoverWayPointData. Commands that change state resolve to a
 * Boolean and take a model, @U8 integers or, for emergencyStop, nothing.
 */
package com.ralranix.agri.operation.session.protocol.rover;

import com.ralranix.agri.operation.session.protocol.fc.FCCommand;
import com.ralranix.agri.operation.session.protocol.fc.model.BatteryStatus;
import com.ralranix.agri.operation.session.protocol.fc.model.FCInfoResult;
import com.ralranix.agri.operation.session.protocol.fc.model.PowerSystemStatusResult;
import com.ralranix.agri.operation.session.protocol.rover.model.RCControlConfig;
import com.ralranix.agri.operation.session.protocol.rover.model.RoverStatus;
import com.ralranix.agri.operation.session.protocol.rover.model.SetRoverHomeConfigData;
import com.ralranix.agri.operation.session.protocol.rover.model.SetRoverRouteConfigData;
import com.ralranix.agri.operation.session.protocol.rover.model.SetRoverWayPointData;
import com.ralranix.agri.operation.session.rover.annotations.CommandID;
import com.ralranix.agri.operation.session.rover.annotations.U8;

public interface RoverCommands {

    @CommandID(0x01)
    FCCommand<FCInfoResult> getFCInfo();

    @CommandID(0x04)
    FCCommand<RoverStatus> getRoverStatus();

    @CommandID(0x05)
    FCCommand<Boolean> setRCControlConfig(RCControlConfig data);

    /**
     * Sends the same RCControlConfig payload as setRCControlConfig but under ID 0x85, which is
     * 0x05 with the high bit set.
     */
    @CommandID(0x85)
    FCCommand<Boolean> setRCControlConfig85(RCControlConfig data);

    @CommandID(0x06)
    FCCommand<Boolean> setDrive(@U8 int steering, @U8 int throttle);

    @CommandID(0x08)
    FCCommand<Boolean> setRouteConfig(SetRoverRouteConfigData data);

    /**
     * Reads back one waypoint by index; the reply is decoded into SetRoverWayPointData, the same
     * type that setWayPoint sends.
     */
    @CommandID(0x0A)
    FCCommand<SetRoverWayPointData> getWayPoint(@U8 int index);

    @CommandID(0x0B)
    FCCommand<Boolean> setWayPoint(SetRoverWayPointData data);

    @CommandID(0x0F)
    FCCommand<Boolean> emergencyStop();

    @CommandID(0x50)
    FCCommand<Boolean> setDriveMode(@U8 int driveMode, @U8 int controlSource);

    /**
     * 配置返航点
     */
    @CommandID(0x1C)
    FCCommand<Boolean> setHomeConfig(SetRoverHomeConfigData data);

    /**
     * 电池信息
     */
    @CommandID(0x14)
    FCCommand<BatteryStatus> getBatteryStatus();

    /**
     * 动力系统状态
     */
    @CommandID(0x15)
    FCCommand<PowerSystemStatusResult> getPowerSystemStatus();

}
