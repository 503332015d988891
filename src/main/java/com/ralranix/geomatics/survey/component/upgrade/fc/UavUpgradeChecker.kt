/*
 * Builds the list of firmware upgrades for the connected aircraft. run first pages through the
 * flight controller's modules over the local session. Type 1 modules are checked one by one
 * through FirmwareUpgradeManager. Every other module becomes a FirmwareKey, and its local firmware
 * string is stored by mtkey. The HD link module is read through a separate config command and
 * added under key 258. One blocking request to the cloud firmware service then covers all the
 * keys, and each newer remote version becomes a DeviceUpgradeInfo, ordered flight controller first
 * and HD link last.
 */
package com.ralranix.geomatics.survey.component.upgrade.fc

import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.common.AppException
import com.ralranix.agri.common.device.Version
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.ModulesResult
import com.ralranix.agri.operation.session.protocol.fc.model.other.DLSXLinkConfigResult
import com.ralranix.agri.operation.session.update.FirmwareUtil
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKProtocolVersion as ProtocolVersion
import com.ralranix.geomatics.cloud.MobileAPI
import com.ralranix.geomatics.cloud.model.firmware.FirmwareKey
import com.ralranix.geomatics.cloud.model.firmware.NewFirmwareBean
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.upgrade.BaseUpgradeChecker
import com.ralranix.geomatics.survey.component.upgrade.CommonFirmwareChecker
import com.ralranix.geomatics.survey.component.upgrade.DeviceUpgradeInfo
import com.ralranix.geomatics.survey.component.upgrade.FirmwareUpgradeManager
import com.ralranix.geomatics.survey.model.uav.ModuleInfo
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.session.SessionManager
import com.ralranix.geomatics.survey.utils.Res
import timber.log.Timber

class UavUpgradeChecker(val uav: Uav) : BaseUpgradeChecker() {
    private val firmwareChecker = CommonFirmwareChecker()

    @Suppress("ObjectPropertyName")
    companion object {
        // Thrown when no local session exists; ERR_4002 is thrown when the module query fails, and
        // both carry the same message.
        val ERR_4001: Int = 4001
        val ERR_4002: Int = 4002

        // Both keys set the sort order of the result, and HDLSX_KEY is also the mtkey sent to the
        // cloud for the link module.
        private const val FC_KEY = 1
        private const val HDLSX_KEY = 258
    }

    /**
     * Blocks on session commands and a network call. Failures of the cloud request propagate
     * without being wrapped in AppException.
     */
    override fun run(): List<DeviceUpgradeInfo> {
        val session = SessionManager.getLocalSession() ?: throw AppException(
            ERR_4001,
            Res.getString(R.string.xrtk_firmware_update_error_check_acb)
        )

        val firmwareUpgradeList = mutableListOf<DeviceUpgradeInfo>()
        val firmwareList = mutableListOf<FirmwareKey>()
        // Keyed by mtkey so each cloud reply entry can be matched back to the version read from
        // the aircraft.
        val localFirmwareVersionMap = mutableMapOf<Int, String?>()

        try {
            val moduleList = getModules(session, uav)
            moduleList.forEach { module ->
                if (module.type == 1) {
                    module.id?.let {
                        // Ids of any other length are skipped, so such a module gets no entry,
                        // e.g. "0123456789abcdef01234567" becomes "01234567-89abcdef-01234567".
                        if (it.length == 24) {
                            // Split the 24-character id into three dash-separated groups of 8
                            val first = it.substring(0, 8)
                            val second = it.substring(8, 16)
                            val third = it.substring(16)
                            val id = "$first-$second-$third"

                            // A null result means no upgrade; a non-null one goes straight into
                            // the result without the cloud batch below.
                            FirmwareUpgradeManager.getFcFirmware2(
                                id,
                                "DORRAVIA XMISSION",
                                module.firmwareVersion
                            )?.let { upgradeInfo ->
                                firmwareUpgradeList.add(upgradeInfo)
                            }
                        }
                    }
                } else {
                    val mtKey = FirmwareUtil.convertUavModuleTypeToMTKey(module.type)
                    val hardwareVersion = module.hardwareString
                    localFirmwareVersionMap[mtKey] = module.firmwareString
                    firmwareList.add(FirmwareKey(hardwareVersion, mtKey))
                }
            }
        } catch (e: Exception) {
            // Also wraps the RuntimeException that getModules throws on unstable paging, keeping
            // it as the cause.
            throw AppException(
                ERR_4002,
                Res.getString(R.string.xrtk_firmware_update_error_check_acb),
                e
            )
        }

        // Returns null on any failure, so an unreachable link module is left out instead of
        // failing the check.
        val hdlsxLinkModule = getHDLSXLinkModule(uav)
        if (hdlsxLinkModule != null) {
            val hardwareVersion = hdlsxLinkModule.hardwareString
            val mtKey = HDLSX_KEY
            localFirmwareVersionMap[mtKey] = hdlsxLinkModule.firmwareString
            firmwareList.add(FirmwareKey(hardwareVersion, mtKey))
        }

        val user = AccountManager.instance.user
        // The language is fixed to zh_CN; a null body leaves only the entries found for type 1
        // modules.
        val response = MobileAPI.getNewFirmwareService()
            .getFirmwareInfo(user.guid, user.accessToken, "zh_CN", firmwareList)
            .execute()

        response.body()?.let { info: NewFirmwareBean ->
            info.data?.forEach { bean ->
                val remoteFirmwareVersion = bean.firmware_info!!.version_code
                val remoteFirmwareVersionLong = Version.toLong(remoteFirmwareVersion)
                val localFirmwareVersion = localFirmwareVersionMap[bean.mtkey]
                val localFirmwareVersionLong = Version.toLong(localFirmwareVersion)
                Timber.d("mtKey = ${bean.mtkey}, localFirmwareVersion =${localFirmwareVersionMap[bean.mtkey]}, localFirmwareVersion = $localFirmwareVersionLong, remoteFirmwareVersion = $remoteFirmwareVersion, remoteFirmwareVersion = $remoteFirmwareVersionLong")
                // Strictly greater, so equal versions produce no entry unless ALWAYS_NEED_UPGRADE
                // forces every returned module in.
                if (remoteFirmwareVersionLong > localFirmwareVersionLong || FirmwareUpgradeManager.ALWAYS_NEED_UPGRADE) {
                    DeviceUpgradeInfo().also { deviceUpgradeInfo ->
                        deviceUpgradeInfo.currentVersion = localFirmwareVersionMap[bean.mtkey] ?: ""
                        deviceUpgradeInfo.name = bean.module_name
                        deviceUpgradeInfo.key = bean.mtkey

                        bean.firmware_info?.let {
                            deviceUpgradeInfo.description = it.firmware_release_note
                            deviceUpgradeInfo.fileHash = it.file_md5
                            deviceUpgradeInfo.fileUrl = it.file_link
                            deviceUpgradeInfo.filename = it.file_name
                            deviceUpgradeInfo.newVersion = it.version_code
                        }

                        firmwareUpgradeList.add(deviceUpgradeInfo)
                    }
                }
            }
        }
        // Flight controller firmware is moved forward, the HD link firmware backward
        firmwareUpgradeList.sortWith(Comparator { c1, c2 ->
            sortRank(c1) - sortRank(c2)
        })
        return firmwareUpgradeList
    }

    /**
     * FC ranks 0, HD link 2, everything else 1; the list sort is stable, so entries of equal rank
     * keep their discovery order.
     */
    private fun sortRank(info: DeviceUpgradeInfo): Int =
        if (info.key == FC_KEY) 0 else if (info.key == HDLSX_KEY) 2 else 1

    /**
     * Does its own session lookup and retries the config command twice; every exception is
     * swallowed and yields null.
     */
    fun getHDLSXLinkModule(uav: Uav): ModuleInfo? {
        try {
            SessionManager.getLocalSession()?.also { session ->
                uav.localEndpoint?.also { localEndpoint ->
                    val result = session.call(CommandManager.otherCommand.getDLSXLinkConfig())
                        .setTo(localEndpoint)
                        .retry(2)
                        .execute()
                        .result
                    if (result != null) {
                        val info = ModuleInfo()
                        info.type = HDLSX_KEY
                        // Only Version is read from the reply; the hardware version is always the
                        // encoding of "1.0.0".
                        info.firmwareVersion = result.Version
                        info.hardwareVersion = ProtocolVersion.toLong("1.0.0")
                        return info
                    }
                }
            }
        } catch (ex: Exception) {

        }
        return null
    }

    /**
     * Requests pages by index until pageIndex reaches pageCount, e.g. pageCount 3 asks for pages
     * 0, 1, 2 and stops with pageIndex 3. A null reply discards all pages read so far and returns
     * an empty list.
     */
    private fun getModules(session: ISession, uav: Uav): ArrayList<ModuleInfo> {
        val modulesList = arrayListOf<ModuleInfo>()
        var pageIndex = 0
        var pageCount = 0
        var currentPageCount = 0
        while (true) {
            // No retries here; a reply for the wrong page is instead handled by re-requesting the
            // same index below.
            val result = session.call(CommandManager.fcCommand.getModules(pageIndex))
                .setTo(uav.localEndpoint)
                .retry(0)
                .execute()
                .result ?: return arrayListOf()

            if (pageIndex != result.pageIndex) {
                // Counts consecutive replies for the wrong page; the 11th in a row throws.
                currentPageCount++
                if (currentPageCount > 10) {
                    throw RuntimeException("get module info, no stability")
                }
            } else {
                // A matching page clears the mismatch count, so only consecutive mismatches reach
                // the limit.
                currentPageCount = 0
                result.modules.forEach {
                    val moduleInfo = ModuleInfo().apply {
                        setId(it.id)
                        index = it.index
                        port = it.port
                        type = it.type
                        firmwareVersion = it.firmwareVersion
                        hardwareVersion = it.hardwareVersion
                        status = it.status
                    }
                    // Keeps only the first module of each type, so a later duplicate type on any
                    // page is dropped.
                    modulesList.firstOrNull {
                        it.type == moduleInfo.type
                    } ?: modulesList.add(moduleInfo)
                }
                pageCount = result.pageCount
                pageIndex++
            }
            // Checked after every reply once a page has been read, so a pageCount of 0 or above 10
            // ends the loop even on a mismatched page.
            if (pageIndex > 0 && (pageIndex >= pageCount || pageCount <= 0 || pageCount > 10)) {
                break
            }
        }
        Timber.d("====== get modules: ${modulesList.size} ======")
        modulesList.forEach {
            Timber.d("module: $it")
        }
        Timber.d("===========================================")
        return modulesList
    }
}
