/*
 * Declares the remaining device requests as annotated interface methods, each routed by @Module or
 * @ToFrom plus a @CommandID, with a typed FCCommand result. Setters mostly return a Boolean result
 * and queries return a model class. Most methods sit on module 5, covering XLink link, 5-in-1
 * network, CORS and SD card requests.
 */
package com.ralranix.agri.operation.session.protocol.fc

import com.ralranix.agri.operation.base.protocol.model.other.SetESCConfigParams
import com.ralranix.agri.operation.session.protocol.fc.model.other.CORSConfigData
import com.ralranix.agri.operation.session.protocol.fc.model.other.DLSXLinkConfigResult
import com.ralranix.agri.operation.session.protocol.fc.model.other.DTLinkData
import com.ralranix.agri.operation.session.protocol.fc.model.other.LightModeResult
import com.ralranix.agri.operation.session.protocol.fc.model.other.OpticalFlowResult
import com.ralranix.agri.operation.session.protocol.fc.model.other.PairingData
import com.ralranix.agri.operation.session.protocol.fc.model.other.RFPairingData
import com.ralranix.agri.operation.session.protocol.fc.model.other.SDCardPhotoCountData
import com.ralranix.agri.operation.session.protocol.fc.model.other.SDCardPhotoCountResult
import com.ralranix.agri.operation.session.protocol.fc.model.other.SDCardStateResult
import com.ralranix.agri.operation.session.protocol.fc.model.other.SetCORSResult
import com.ralranix.agri.operation.session.protocol.fc.model.other.SetXLink5In1NetworkAPNData
import com.ralranix.agri.operation.session.protocol.fc.model.other.SetXLink5In1NetworkSwitchData
import com.ralranix.agri.operation.session.protocol.fc.model.other.SetXLinkRTKConfigData
import com.ralranix.agri.operation.session.protocol.fc.model.other.XLink5in1NetworkStatusResult
import com.ralranix.agri.operation.session.protocol.fc.model.other.XLink5in1StatusResult
import com.ralranix.agri.operation.session.protocol.fc.model.other.XLinkDeviceInfoResult
import com.ralranix.agri.operation.session.protocol.fc.model.other.XLinkStatusResult
import com.ralranix.agri.operation.session.rover.annotations.CommandID
import com.ralranix.agri.operation.session.rover.annotations.Module
import com.ralranix.agri.operation.session.rover.annotations.ToFrom
import com.ralranix.agri.operation.session.rover.annotations.U8

interface OtherCommands {
    @ToFrom(255)
    @CommandID(238)
    fun pairing(params: PairingData): FCCommand<Boolean>

    @ToFrom(255)
    @CommandID(238)
    fun RFPairing(params: RFPairingData): FCCommand<RFPairingData>


    @Module(22)
    @CommandID(1)
    fun getOpticalFlow(): FCCommand<OpticalFlowResult>

    @Module(16)
    @CommandID(49)
    fun getLightMode(): FCCommand<LightModeResult>

    @Module(16)
    @CommandID(48)
    fun setLightMode(@U8 lightMode: Int): FCCommand<Boolean>

    /**
     * The params class comes from the base protocol package, not from the session model packages.
     */
    @Module(19)
    @CommandID(3)
    fun setESCConfig(params: SetESCConfigParams): FCCommand<Boolean>

    /**
     * Module 5 XLink requests use command ids 83 to 85, 89 and 96 to 99.
     */
    @Module(5)
    @CommandID(85)
    fun getDLSXLinkConfig(): FCCommand<DLSXLinkConfigResult>

    @Module(5)
    @CommandID(89)
    fun setXLinkRTKConfig(params: SetXLinkRTKConfigData): FCCommand<Boolean>

    @Module(5)
    @CommandID(83)
    fun getXLinkDeviceInfo(): FCCommand<XLinkDeviceInfoResult>

    @Module(5)
    @CommandID(84)
    fun getXLinkStatus(): FCCommand<XLinkStatusResult>

    @Module(5)
    @CommandID(96)
    fun getXLink5in1Status(): FCCommand<XLink5in1StatusResult>

    @Module(5)
    @CommandID(97)
    fun getXLink5in1NetworkStatus(): FCCommand<XLink5in1NetworkStatusResult>

    @Module(5)
    @CommandID(98)
    fun setXLink5in1NetworkAPN(params: SetXLink5In1NetworkAPNData): FCCommand<Boolean>

    @Module(5)
    @CommandID(99)
    fun setXLink5in1NetworkSwitch(params: SetXLink5In1NetworkSwitchData): FCCommand<Boolean>


    /**
     * CORS and SD card requests use 106, 107 and 109 on module 5; setCORSConfig returns
     * SetCORSResult rather than a Boolean.
     */
    @Module(5)
    @CommandID(109)
    fun setCORSConfig(params: CORSConfigData): FCCommand<SetCORSResult>

    @Module(5)
    @CommandID(106)
    fun getSDCardState(): FCCommand<SDCardStateResult>

    @Module(5)
    @CommandID(107)
    fun getPhotoCountInSd(params: SDCardPhotoCountData): FCCommand<SDCardPhotoCountResult>


    fun getDTLinkData(params: DTLinkData): FCCommand<DTLinkData>
}
