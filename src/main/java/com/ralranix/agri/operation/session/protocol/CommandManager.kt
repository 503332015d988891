/*
 * Holds one process-wide protocol builder and exposes each command interface as a lazily created
 * instance from it. The builder is configured with five command factories, each registered under a
 * marker class, and is built only when it is first used. Every interface property calls
 * builder.create once, on first access, and then returns that same instance. Kotlin's default lazy
 * is synchronized, so concurrent first reads still initialize once.
 */
package com.ralranix.agri.operation.session.protocol

import com.ralranix.agri.operation.session.protocol.boot.BootCommands2
import com.ralranix.agri.operation.session.protocol.boot.XLinkUpdateCommand
import com.ralranix.agri.operation.session.protocol.emu.EmuCommands
import com.ralranix.agri.operation.session.protocol.fc.CameraCommand
import com.ralranix.agri.operation.session.protocol.fc.FCCommand
import com.ralranix.agri.operation.session.protocol.fc.FCCommands
import com.ralranix.agri.operation.session.protocol.fc.GpsCommands
import com.ralranix.agri.operation.session.protocol.fc.HDLSCommands
import com.ralranix.agri.operation.session.protocol.fc.OtherCommands
import com.ralranix.agri.operation.session.protocol.fc.XSenseCommands
import com.ralranix.agri.operation.session.protocol.fc.spray.spread.SpreadCommand
import com.ralranix.agri.operation.session.protocol.fc.spray.v5.SprayV5Command
import com.ralranix.agri.operation.session.protocol.fc.surcamera.v1.SurCameraV1Command
import com.ralranix.agri.operation.session.protocol.fc.surcamera.v2.SurCameraV2Command
import com.ralranix.agri.operation.session.protocol.rc.RCCommand
import com.ralranix.agri.operation.session.protocol.rc.RCCommands
import com.ralranix.agri.operation.session.protocol.rover.RoverCommandFactory
import com.ralranix.agri.operation.session.protocol.rover.RoverCommands
import com.ralranix.agri.operation.session.protocol.wg.WGRCCommands
import com.ralranix.agri.operation.session.protocol.xstation.XStationCommand
import com.ralranix.agri.operation.session.protocol.xstation.XStationCommandApi
import com.ralranix.agri.operation.session.protocol.xstation.XStationCommandFactory
import com.ralranix.agri.operation.session.rover.BootCommandFactory
import com.ralranix.agri.operation.session.rover.FCCommandFactory
import com.ralranix.agri.operation.session.rover.ProtocolRetrofit
import com.ralranix.agri.operation.session.rover.RCCommandFactory

/**
 * Singleton object, so all callers share the same builder and interface instances for the life of
 * the process.
 */
object CommandManager {

    /**
     * Internal, so other code in this module can create further interfaces from the same
     * configured builder; a new command family needs its factory added to this chain before
     * build(), since nothing here changes the builder afterwards.
     */
    internal val builder: ProtocolRetrofit by lazy {

        ProtocolRetrofit.Builder()
                .addCommandFactory(FCCommand::class.java, FCCommandFactory())
                .addCommandFactory(RoverCommands::class.java,RoverCommandFactory())
                .addCommandFactory(RCCommand::class.java, RCCommandFactory())
                .addCommandFactory(XLinkUpdateCommand::class.java, BootCommandFactory())
                .addCommandFactory(XStationCommand::class.java, XStationCommandFactory())
                .build()

    }

    /**
     * Several interfaces read here, such as FCCommands and HDLSCommands, are not among the
     * registration keys above.
     */
    val fcCommand: FCCommands by lazy {
        builder.create(FCCommands::class.java)
    }
    val rcCommand: RCCommands by lazy {
        builder.create(RCCommands::class.java)
    }

    val hdlsCommand: HDLSCommands by lazy {
        builder.create(HDLSCommands::class.java)
    }
    val cameraCommand: CameraCommand by lazy {
        builder.create(CameraCommand::class.java)
    }

    val gpsCommand: GpsCommands by lazy {
        builder.create(GpsCommands::class.java)
    }

    val surCameraV1Command: SurCameraV1Command by lazy {
        builder.create(SurCameraV1Command::class.java)
    }


    val surCameraV2Command: SurCameraV2Command by lazy {
        builder.create(SurCameraV2Command::class.java)
    }
    val sprayV5Command: SprayV5Command by lazy {
        builder.create(SprayV5Command::class.java)
    }
    val spreadCommand: SpreadCommand by lazy {
        builder.create(SpreadCommand::class.java)
    }
    /**
     * RoverCommands is both a registration key for RoverCommandFactory and the interface created
     * here.
     */
    val roverCommand: RoverCommands by lazy {
        builder.create(RoverCommands::class.java)
    }

    /**
     * The registration key is XLinkUpdateCommand while the interface created is BootCommands2.
     */
    val xlinkUpdateCommand: BootCommands2 by lazy {
        builder.create(BootCommands2::class.java)
    }

    /**
     * Registered under XStationCommand, created as XStationCommandApi.
     */
    val xstationCommand: XStationCommandApi by lazy {
        builder.create(XStationCommandApi::class.java)
    }

    val emuCommand: EmuCommands by lazy {
        builder.create(EmuCommands::class.java)
    }

    val otherCommand: OtherCommands by lazy {
        builder.create(OtherCommands::class.java)
    }

    val wgrcCommand: WGRCCommands by lazy {
        builder.create(WGRCCommands::class.java)
    }

    /**
     * Like the others, never created unless read.
     */
    val xSenseCommand: XSenseCommands by lazy {
        builder.create(XSenseCommands::class.java)
    }
}
