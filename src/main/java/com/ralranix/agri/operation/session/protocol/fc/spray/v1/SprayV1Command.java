/*
 * Declares the version-1 spray command set as an interface with no bodies, tagging each method
 * with a command ID and module 10. Every method returns an FCCommand typed by its reply: a result
 * model for each of the three getters, and Boolean for the setters. All setters except
 * setSprayTaskResume pass one data model as their payload.
 */
package com.ralranix.agri.operation.session.protocol.fc.spray.v1;

import com.ralranix.agri.operation.session.protocol.fc.FCCommand;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v1.SetSprayConfigData;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v1.SetSprayHeadData;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v1.SetSprayPumpData;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v1.SetSprayPumpVoltageData;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v1.SetSprayTaskData;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v1.SprayConfigResult;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v1.SprayStatusResult;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v1.SprayTaskResult;
import com.ralranix.agri.operation.session.rover.annotations.CommandID;
import com.ralranix.agri.operation.session.rover.annotations.Module;

public interface SprayV1Command {
    /**
     * IDs run from 0x20 to 0x28 without gaps. The config, task and status getters sit on 0x20,
     * 0x22 and 0x25, and the config and task setters follow right after their getters.
     */
    @CommandID(0x20)
    @Module(10)
    FCCommand<SprayConfigResult> getSprayConfig();

    @CommandID(0x21)
    @Module(10)
    FCCommand<Boolean> setSprayConfig(SetSprayConfigData config);

    @CommandID(0x22)
    @Module(10)
    FCCommand<SprayTaskResult> getSprayTask();

    @CommandID(0x23)
    @Module(10)
    FCCommand<Boolean> setSprayTaskCommand(SetSprayTaskData taskData);

    /**
     * Resume carries no payload and uses the same 0x24 as the resume call in the version-2 set.
     */
    @CommandID(0x24)
    @Module(10)
    FCCommand<Boolean> setSprayTaskResume();

    @CommandID(0x25)
    @Module(10)
    FCCommand<SprayStatusResult> getSprayStatus();

    @CommandID(0x26)
    @Module(10)
    FCCommand<Boolean> setSprayPump(SetSprayPumpData pump);

    @CommandID(0x27)
    @Module(10)
    FCCommand<Boolean> setSprayHead(SetSprayHeadData head);

    /**
     * 0x28 sets pump voltage here, while version 2 reuses 0x28 to start calibration.
     */
    @CommandID(0x28)
    @Module(10)
    FCCommand<Boolean> setSprayPumpVoltage(SetSprayPumpVoltageData pumpVoltage);
}
