/*
 * Declares the version-2 spray command set, all on module 10 and each returning an FCCommand typed
 * by its reply. IDs 0x20 to 0x27 follow the version-1 layout but use version-2 models. 0x28 and
 * 0x29 start and stop calibration, and 0x2F reads calibration data back. Two calls take a bare int
 * tagged @U8 instead of a data model, and setSprayTaskResume takes nothing.
 */
package com.ralranix.agri.operation.session.protocol.fc.spray.v2;

import com.ralranix.agri.operation.session.protocol.fc.FCCommand;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v2.SprayCalibrateStartData;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v2.SprayCalibrationDataResult;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v2.SprayConfigData;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v2.SprayConfigResult;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v2.SprayHeadData;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v2.SprayPumpData;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v2.SprayStatusResult;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v2.SprayTaskData;
import com.ralranix.agri.operation.session.protocol.fc.model.spray.v2.SprayTaskResult;
import com.ralranix.agri.operation.session.rover.annotations.CommandID;
import com.ralranix.agri.operation.session.rover.annotations.Module;
import com.ralranix.agri.operation.session.rover.annotations.U8;

public interface SprayV2Command {

    @CommandID(0x20)
    @Module(10)
    FCCommand<SprayConfigResult> getSprayconfig();

    @CommandID(0x21)
    @Module(10)
    FCCommand<Boolean> setSprayConfig(SprayConfigData data);

    @CommandID(0x22)
    @Module(10)
    FCCommand<SprayTaskResult> getSprayTask();

    @CommandID(0x23)
    @Module(10)
    FCCommand<Boolean> setSprayTask(SprayTaskData data);

    @CommandID(0x24)
    @Module(10)
    FCCommand<Boolean> setSprayTaskResume();

    @CommandID(0x25)
    @Module(10)
    FCCommand<SprayStatusResult> getSprayStatus();

    @CommandID(0x26)
    @Module(10)
    FCCommand<Boolean> setSprayPump(SprayPumpData data);

    @CommandID(0x27)
    @Module(10)
    FCCommand<Boolean> setSprayHead(SprayHeadData data);

    /**
     * Starting calibration takes a full data model, while stopping it at 0x29 needs only the
     * channel number.
     */
    @CommandID(0x28)
    @Module(10)
    FCCommand<Boolean> setSprayCalibrateStart(SprayCalibrateStartData calibrateStartData);

    @CommandID(0x29)
    @Module(10)
    FCCommand<Boolean> setSprayCalibrateStop(@U8 int channel);

    @CommandID(0x2F)
    @Module(10)
    FCCommand<SprayCalibrationDataResult> getSprayCalibrationData(@U8 int SN);
}
