/*
 * Declares the station commands, each tied to a numeric ID by @CommandID and returning an
 * XStationCommand typed on its own request model. The interface has no method bodies, so each
 * annotation is the only place its number is stated. The 18 IDs run 1–9 and 16–24, and none uses
 * 10–15.
 */
package com.ralranix.agri.operation.session.protocol.xstation;

import com.ralranix.agri.operation.session.protocol.xstation.model.FlightTask;
import com.ralranix.agri.operation.session.protocol.xstation.model.FlightTaskDecodeCancel;
import com.ralranix.agri.operation.session.protocol.xstation.model.FlightTaskDecodeMode;
import com.ralranix.agri.operation.session.protocol.xstation.model.FlightTaskDecodeRestart;
import com.ralranix.agri.operation.session.protocol.xstation.model.FlightTaskDelete;
import com.ralranix.agri.operation.session.protocol.xstation.model.XStationCameraConfig;
import com.ralranix.agri.operation.session.protocol.xstation.model.XStationDSMTile;
import com.ralranix.agri.operation.session.protocol.xstation.model.XStationDeviceInfo;
import com.ralranix.agri.operation.session.protocol.xstation.model.XStationDeviceStatus;
import com.ralranix.agri.operation.session.protocol.xstation.model.XStationFormat;
import com.ralranix.agri.operation.session.protocol.xstation.model.XStationNetworkConnected;
import com.ralranix.agri.operation.session.protocol.xstation.model.XStationSetName;
import com.ralranix.agri.operation.session.protocol.xstation.model.XStationTile;
import com.ralranix.agri.operation.session.protocol.xstation.model.XStationWireless;
import com.ralranix.agri.operation.session.protocol.xstation.model.XStationWirelessConnect;
import com.ralranix.agri.operation.session.protocol.xstation.model.XStationWirelessDisConnect;
import com.ralranix.agri.operation.session.protocol.xstation.model.XStationWirelessForget;
import com.ralranix.agri.operation.session.protocol.xstation.model.XStationWirelessStatus;
import com.ralranix.agri.operation.session.rover.annotations.CommandID;

public interface XStationCommandApi {

    /**
     * In each method the argument's class is also the XStationCommand type parameter, so one model
     * describes both sides of a command.
     */
    @CommandID(1)
    XStationCommand<FlightTask> getFlightRecord(FlightTask task);

    @CommandID(2)
    XStationCommand<FlightTaskDecodeCancel> cancelRecordDecode(FlightTaskDecodeCancel task);

    @CommandID(3)
    XStationCommand<FlightTaskDelete> deleteFlightRecord(FlightTaskDelete task);

    /**
     * Restarting by decode mode (4) and a plain restart (5) are separate commands with separate
     * models.
     */
    @CommandID(4)
    XStationCommand<FlightTaskDecodeMode> restartFlightRecordByDecodeMode(FlightTaskDecodeMode task);

    @CommandID(5)
    XStationCommand<FlightTaskDecodeRestart> restartFlightRecord(FlightTaskDecodeRestart task);

    @CommandID(6)
    XStationCommand<XStationDeviceInfo> getDeviceInfo(XStationDeviceInfo task);

    @CommandID(7)
    XStationCommand<XStationWireless> getXStationWireless(XStationWireless task);

    @CommandID(8)
    XStationCommand<XStationDeviceStatus> getXStationStatus(XStationDeviceStatus task);

    @CommandID(9)
    XStationCommand<XStationWirelessStatus> getXStationWirelessStatus(XStationWirelessStatus task);

    /**
     * The IDs skip from 9 to 16 here, so a new command's number cannot be found by counting the
     * methods.
     */
    @CommandID(16)
    XStationCommand<XStationTile> getTile(XStationTile tile);

    @CommandID(17)
    XStationCommand<XStationDSMTile> getDSMTile(XStationDSMTile tile);

    @CommandID(18)
    XStationCommand<XStationFormat> formatXstation(XStationFormat xStationFormat);

    /**
     * Connect (19), disconnect (20) and forget (21) each take their own model class rather than a
     * shared one.
     */
    @CommandID(19)
    XStationCommand<XStationWirelessConnect> connectXstationWireless(XStationWirelessConnect connect);

    @CommandID(20)
    XStationCommand<XStationWirelessDisConnect> disConnectXstationWireless(XStationWirelessDisConnect connect);

    @CommandID(21)
    XStationCommand<XStationWirelessForget> forgetXstationWireless(XStationWirelessForget forget);

    @CommandID(22)
    XStationCommand<XStationNetworkConnected> xstationWirelessConnected(XStationNetworkConnected connected);

    @CommandID(23)
    XStationCommand<XStationSetName> xstationSetName(XStationSetName setName);

    /**
     * 24 is the highest ID declared.
     */
    @CommandID(24)
    XStationCommand<XStationCameraConfig> updateCameraConfig(XStationCameraConfig cameraConfig);

}
