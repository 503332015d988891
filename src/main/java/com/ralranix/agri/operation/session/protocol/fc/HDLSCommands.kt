/*
 * Declares HDLS2 queries on an interface bound by @CommandClass to FCCommandFactory. The DLS
 * subscribe table is read from module 5, command 81, with no params.
 */
package com.ralranix.agri.operation.session.protocol.fc

import com.ralranix.agri.operation.session.protocol.fc.model.RawData
import com.ralranix.agri.operation.session.protocol.fc.model.hdls.HDLS2NavVersions
import com.ralranix.agri.operation.session.protocol.fc.model.hdls.HDLS2RadarModuleInfo
import com.ralranix.agri.operation.session.protocol.fc.model.hdls.HDLS2RadarStatus
import com.ralranix.agri.operation.session.protocol.fc.model.other.DLSSubscribeTable
import com.ralranix.agri.operation.session.rover.FCCommandFactory
import com.ralranix.agri.operation.session.rover.annotations.CommandClass
import com.ralranix.agri.operation.session.rover.annotations.CommandID
import com.ralranix.agri.operation.session.rover.annotations.Module

@CommandClass(FCCommandFactory::class)
interface HDLSCommands {
    /**
     * These three methods share module 2 and command 79 and differ only in the default RawData
     * byte (1, 2 or 3), so a caller passing its own params changes the request while the declared
     * result type stays the same.
     */
    @Module(2)
    @CommandID(79)
    fun getHDLS2NavVersions(params: RawData = RawData(byteArrayOf(1))): FCCommand<HDLS2NavVersions>

    @Module(2)
    @CommandID(79)
    fun getHDLS2RadarInfo(params: RawData = RawData(byteArrayOf(2))): FCCommand<HDLS2RadarModuleInfo>

    @Module(2)
    @CommandID(79)
    fun getHDLS2RadarStatus(params: RawData = RawData(byteArrayOf(3))): FCCommand<HDLS2RadarStatus>

    @Module(5)
    @CommandID(81)
    fun getDLSSubscribeTable(): FCCommand<DLSSubscribeTable>
}
