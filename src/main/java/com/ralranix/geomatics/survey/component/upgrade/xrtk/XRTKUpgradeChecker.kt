/*
 * Finds which firmware modules of the device behind one endpoint can be upgraded. It reads the
 * device info through the local session, then feeds each module's reported version to a shared
 * firmware checker. Both failure paths raise an AppException with its own code but the same
 * message.
 */
package com.ralranix.geomatics.survey.component.upgrade.xrtk

import com.ralranix.agri.common.AppException
import com.ralranix.agri.common.device.Version
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKProtocol
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKProtocolRetrofit
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.upgrade.BaseUpgradeChecker
import com.ralranix.geomatics.survey.component.upgrade.CommonFirmwareChecker
import com.ralranix.geomatics.survey.component.upgrade.DeviceUpgradeInfo
import com.ralranix.geomatics.survey.session.SessionManager
import com.ralranix.geomatics.survey.utils.Res

class XRTKUpgradeChecker(val endpoint:IEndPoint) :BaseUpgradeChecker() {
    private val firmwareChecker =  CommonFirmwareChecker()
    companion object {
        val ERR_5001 =  5001
        val ERR_5002 = 5002
    }

    override fun run(): List<DeviceUpgradeInfo> {
        // Without a local session the device is never queried, and the check fails with ERR_5001.
        val localSession = SessionManager.getLocalSession()
            ?: throw AppException(ERR_5001, Res.getString(R.string.xrtk_firmware_update_error_check_acb))

        val retrofit = XRTKProtocolRetrofit()
        val service = retrofit.create(XRTKProtocol::class.java)
        val deviceInfo = try {
            val getDeviceInfo = localSession.call(service.deviceInfo).setTo(endpoint).retry(3).execute()
            getDeviceInfo.result?: throw NullPointerException("no result")
        } catch (e: Exception) {
            throw AppException(ERR_5002, Res.getString(R.string.xrtk_firmware_update_error_check_acb), e)
        }

        // Module type keys: 112 main board, 114 4G module, 116 NRF module
        val deviceUpgradeInfoList = ArrayList<DeviceUpgradeInfo>()
        // Only non-null results are kept, in main board, 4G, NRF order, so the list can be empty;
        // the other two checks pass fixed strings where this one passes the hardware version.
        firmwareChecker.check(112, deviceInfo.SoftWareVersion, Version.toString(deviceInfo.HardwareVersion))
            ?.also { deviceUpgradeInfoList.add(it) }
        firmwareChecker.check(114, deviceInfo._4GVersion, "2.0.0")
            ?.also { deviceUpgradeInfoList.add(it) }
        firmwareChecker.check(116, deviceInfo.NRFVersion, "1.0.0")
            ?.also { deviceUpgradeInfoList.add(it) }

        return deviceUpgradeInfoList
    }
}
