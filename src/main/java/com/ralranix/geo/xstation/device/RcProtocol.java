/*
 * Declares remote-control commands as interface methods, each tagged with a @CommandID value and
 * returning an RCCommand typed by its reply: module lists, link status, RC status, or a Boolean
 * for the writes.
 */
package com.ralranix.geo.xstation.device;

import com.ralranix.agri.operation.session.protocol.rc.RCCommand;
import com.ralranix.agri.operation.session.rover.annotations.CommandID;
import com.ralranix.agri.operation.session.rover.annotations.U8;
import com.ralranix.geo.xstation.device.model.rc.PlaneInfo;
import com.ralranix.geo.xstation.device.model.rc.RCModule;
import com.ralranix.geo.xstation.device.model.rc.RCStatus;
import com.ralranix.geo.xstation.device.model.rc.XLinkStatus;

public interface RcProtocol {

    /**
     * 获取模块信息
     */
    @CommandID(0x10)
    RCCommand<RCModule> getModuleList(@U8 int moduleType);

    @CommandID(0x11)
    RCCommand<XLinkStatus> getModuleStatus(@U8 int moduleNumber);

    /**
     * 获取RC状态
     *
     * @return RCStatus
     */
    @CommandID(0x20)
    RCCommand<RCStatus> getRCStatus();

    @CommandID(0x15)
    RCCommand<Boolean> setPlaneInfo(PlaneInfo info);

    @CommandID(0x16)
    RCCommand<Boolean> sendHeartPack(@U8 int heartPack);


}
