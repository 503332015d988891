/*
 * Works out which drone modules have newer firmware and keeps them in one shared map keyed by
 * module type. The task from getModuleFirmware reads the uav's modules and adds one entry built
 * from an xlink config query. It sends one FirmwareKey per module to the cloud service and stores
 * every module whose remote version is higher, or every returned module when the debug config is
 * on. It then calls getFcFirmware for the flight controller, which writes key 1. hasNewFirmware,
 * hasModuleUpgrade and getUpgradeModuleList only read that map, so they show the last run of the
 * task.
 */
package com.ralranix.geomatics.survey.component.more.module

import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.account.User
import com.ralranix.agri.common.device.Version
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.other.DLSXLinkConfigResult
import com.ralranix.agri.operation.session.util.HexString
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKProtocolVersion as ProtocolVersion
import com.ralranix.geomatics.cloud.MobileAPI
import com.ralranix.geomatics.cloud.model.firmware.FirmwareBean
import com.ralranix.geomatics.cloud.model.firmware.FirmwareKey
import com.ralranix.geomatics.cloud.model.firmware.NewFirmwareBean
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.model.uav.ModuleInfo
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.session.SessionManager
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.utils.executor.SimpleTask
import retrofit2.Response
import timber.log.Timber

object FirmwareUpgradeHelperV2 {

    /**
     * Keys are the queried module type (mtkey), or 1 for the flight controller. The map is cleared
     * only once a run has found a uav with modules, so a run that returns early keeps the old
     * results.
     */
    private val upgradeMap = HashMap<Int, DeviceFirmwareBean>()

    /**
     * The task gives false when there is no uav, no module or no response body, and true once the
     * map has been rebuilt. A body whose status is not 200 throws instead of returning.
     */
    fun getModuleFirmware(uav: Uav?): SimpleTask<Boolean> {
        return object : SimpleTask<Boolean>() {
            override fun run(): Boolean {
                if (uav == null) return false
                val moduleManager = uav.moduleManager
                val moduleList = moduleManager.getAll()
                // Returning here happens before clear(), so the previous upgrade results stay
                // visible.
                if (moduleList.isNotEmpty().not()) return false
                Timber.d("uav模块: $moduleList")
                upgradeMap.clear()

                // Extra xlink entries go into this copy, so the loop below iterates moduleList
                // without changing it.
                val list = ArrayList<ModuleInfo>()
                list.addAll(moduleList)

                // An exception from the xlink query ends this loop. The steps below still run with
                // whatever entries were added before it.
                try {
                    moduleList.forEach { module: ModuleInfo ->
                        // 类型 5 的模块需单独查询 xlink 配置，作为类型 258 的模块加入列表
                        val type = module.type
                        if (type == 5) {
                            SessionManager.getLocalSession()?.let { session ->
                                uav.localEndpoint?.let { endpoint ->
                                    session.call(CommandManager.otherCommand.getDLSXLinkConfig())
                                            .setTo(endpoint)
                                            .retry(1)
                                            .execute()
                                            .result?.let { result: DLSXLinkConfigResult ->
                                                Timber.d("xlink 硬件版本: ${ProtocolVersion.toString(result.FirmwareType)}, 固件版本: ${ProtocolVersion.toString(result.Version)}")
                                                val moduleInfo = ModuleInfo()
                                                moduleInfo.type = 258
                                                moduleInfo.firmwareVersion = result.Version
                                                // The config result's FirmwareType becomes the
                                                // hardware version of the new entry.
                                                moduleInfo.hardwareVersion = result.FirmwareType
                                                list.add(moduleInfo)
                                            }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                }

                val firmwares = ArrayList<FirmwareKey>()
                // Maps the queried type to the local firmware string. When two modules share a
                // key, the later one's string wins here, while firmwares still gets one key per
                // module. For example, modules 0x16 and 0x17 both send key 0x16, and this map
                // keeps the string of whichever came last.
                val moduleFirmvarewHWMap: MutableMap<Int, String> = LinkedHashMap()
                list.forEach { module: ModuleInfo ->
                    val uavmt = module.type
                    val uvihwstr = module.hardwareString
                    // 类型 0x17 按 0x16 查询
                    val xmt = if (uavmt == 0x17) {
                        val mergedType = 0x16
                        mergedType
                    } else uavmt
                    moduleFirmvarewHWMap[xmt] = module.firmwareString
                    firmwares.add(FirmwareKey(uvihwstr, xmt))
                }

                //--------------------------模块标记-----------------------------
                val user: User = AccountManager.getInstance().user
                // execute() makes the request synchronously inside run(), with the language fixed
                // to "zh_CN".
                val response: Response<NewFirmwareBean> = MobileAPI.newFirmwareService
                    .getFirmwareInfo(user.guid, user.accessToken, "zh_CN", firmwares)
                    .execute()
                // A null body returns false after the map was already cleared, so hasModuleUpgrade
                // then reports false.
                val itm = response.body() ?: return false
                if (itm.status != 200) throw RuntimeException("Request firmware info fail, status code: ${itm.status}")
                itm.data?.forEach {
                    val mtkey = it.mtkey
                    // Returned entries without firmware_info are skipped.
                    val firmware_info = it.firmware_info ?: return@forEach
                    val localFirmwareVersion: Long = Version.toLong(moduleFirmvarewHWMap[mtkey])
                    val remoteFirmwareVersion: Long = Version.toLong(firmware_info.version_code)
                    Timber.d(
                        "mtKey = " + mtkey + ", localFirmwareVersion =" +
                                moduleFirmvarewHWMap[mtkey] + ", localFirmwareVersion = " + localFirmwareVersion + ", remoteFirmwareVersion = " + firmware_info.version_code
                                + ", remoteFirmwareVersion = " + remoteFirmwareVersion
                    )
                    // The comparison uses the Long values from Version.toLong, not the version
                    // strings.
                    if (Res.getBoolean(R.bool.config_debug) || remoteFirmwareVersion > localFirmwareVersion) {
                        upgradeMap.put(mtkey, DeviceFirmwareBean().apply {
                            this.remoteFirmwareVersion = firmware_info.version_code
                            // If no local string exists for mtkey, toString() on the null value
                            // stores the text "null".
                            this.localFirmwareVersion = moduleFirmvarewHWMap[mtkey].toString()
                            this.filename = firmware_info.file_name
                            this.link = firmware_info.file_link
                            this.mt_key = mtkey
                            this.update_describe = firmware_info.firmware_release_note
                        })
                    }
                }

                //------------------------新固件检测----------------------------
                val mainFC = moduleManager.find(0x01)
                val fcId = mainFC?.id
                if (mainFC != null && fcId != null) {
                    // Only a 24-character id is reformatted and checked. For example,
                    // "AAAAAAAABBBBBBBBCCCCCCCC" becomes "AAAAAAAA-BBBBBBBB-CCCCCCCC". Ids of any
                    // other length skip the flight controller check.
                    if (fcId.length == 24) {
                        val resultFcId = fcId.substring(0, 8) + "-" + fcId.substring(8, 16) + "-" + fcId.substring(16)
                        Timber.d("飞控id转换: ${fcId} -> ${resultFcId}")
                        // This runs inside the same task, so its entry at key 1 is already stored
                        // when true is returned. An exception thrown here propagates out of run().
                        getFcFirmware(
                            resultFcId,
                            "DORRAVIA XMISSION",
                            mainFC.firmwareVersion
                        )
                    }
                }
                return true
            }
        }
    }

    /**
     * This task sends one request and returns the body, or null if there is none. It never touches
     * upgradeMap.
     */
    fun checkFirmwareVersionUpgrade(mtKey: Int, hardwareString: String): SimpleTask<FirmwareBean> {
        return object : SimpleTask<FirmwareBean>() {
            override fun run(): FirmwareBean? {
                val response: Response<FirmwareBean> =
                    MobileAPI.firmwareService.getModuleFirmware(mtKey, hardwareString).execute()
                return response.body()
            }

        }
    }

    /**
     * Builds the same request as getFcFirmware2 and parses it the same way, but stores the result
     * in upgradeMap[1] instead of returning it. Nothing is stored when the body, the parsed bean
     * or its version is null, or when the version is not newer.
     */
    fun getFcFirmware(id: String, type: String, localFirmwareVersion: Long) {
        val options = HashMap<String, String>()
        options["id"] = id
        options["aircraft"] = type
        options["type"] = "1"
        options["upgradeData"] = (System.currentTimeMillis() / 1000000).toInt().toString()
        Timber.d("获取飞控固件版本option: ${options.toString()}")
        val responseBody = MobileAPI.fcFirmwareService.getFCFirmware(options)
            .execute().body()
        // 校验数据，解析固件
        responseBody?.string()?.let { body ->
            val checksum = checksum(0, HexString.toBytes(body))
            Timber.d("飞控固件校验和: ${HexString.valueOf(checksum)}")
            FcFirmwareUtils.parseFirmwareResponse(body)
        }?.let { bean ->
            bean.version?.let { version ->
                var remoteFirmwareVersion = ""
                // The "v" is removed without regard to case, so "V1.2.3" becomes "1.2.3" before
                // ProtocolVersion.toLong. The local value uses the same encoding and is converted
                // back with ProtocolVersion.toString.
                if (ProtocolVersion.toLong(version.replace("v", "", true)) > localFirmwareVersion ||
                    Res.getBoolean(R.bool.config_debug)
                ) {
                    DeviceFirmwareBean().let {
                        it.remoteFirmwareVersion = version.replace("v", "", true)
                        it.localFirmwareVersion =
                            ProtocolVersion.toString(localFirmwareVersion)
                        it.filename = "fcupdate.xfw"
                        // The fallback is the local remoteFirmwareVersion, which is always the
                        // empty string at this point.
                        it.update_describe = bean.description ?: remoteFirmwareVersion
                        it.mt_key = 1
                        it.firmware = bean.firmware
                        upgradeMap[1] = it
                    }
                }
            }
        }
    }

    /**
     * Returns the bean instead of storing it. It returns null when any piece is missing or the
     * version is not newer.
     */
    fun getFcFirmware2(id: String, type: String, localFirmwareVersion: Long): DeviceFirmwareBean? {
        val options = HashMap<String, String>()
        options["id"] = id
        options["aircraft"] = type
        options["type"] = "1"
        options["upgradeData"] = (System.currentTimeMillis() / 1000000).toInt().toString()
        Timber.d("获取飞控固件版本option: ${options.toString()}")
        val responseBody = MobileAPI.fcFirmwareService.getFCFirmware(options)
            .execute().body()
        // 校验数据，解析固件
        return responseBody?.string()?.let { body ->
            val checksum = checksum(0, HexString.toBytes(body))
            Timber.d("飞控固件校验和: ${HexString.valueOf(checksum)}")
            FcFirmwareUtils.parseFirmwareResponse(body)
        }?.let { bean ->
            bean.version?.let { version ->
                var remoteFirmwareVersion = ""
                if (ProtocolVersion.toLong(version.replace("v", "", true)) > localFirmwareVersion || Res.getBoolean(R.bool.config_debug)) {
                    DeviceFirmwareBean().let {
                        it.remoteFirmwareVersion = version.replace("v", "", true)
                        it.localFirmwareVersion =
                            ProtocolVersion.toString(localFirmwareVersion)
                        it.filename = "fcupdate.xfw"
                        it.update_describe = bean.description ?: remoteFirmwareVersion
                        it.mt_key = 1
                        it.firmware = bean.firmware
                        // let is inline, so this return leaves getFcFirmware2 itself.
                        return it
                    }
                } else null
            }
        }
    }

    /**
     * Adds each byte as an unsigned value from 0 to 255 to the starting number. For example, bytes
     * 0xFF and 0x01 starting from 0 give 255 + 1 = 256.
     */
    private fun checksum(number: Long, buffer: ByteArray): Long {
        var sum = number
        for (b in buffer) {
            sum = sum + (b.toInt() and 0xFF)
        }
        return sum
    }

    /**
     * The stored remote string goes through ProtocolVersion.toLong, so firmwareVersion must use
     * that encoding. A type that is not in the map gives false.
     */
    fun hasNewFirmware(type: Int, firmwareVersion: Long): Boolean {
        var result = false
        upgradeMap[type]?.let {
            if (ProtocolVersion.toLong(it.remoteFirmwareVersion) > firmwareVersion)
                result = true
        }
        return result
    }

    fun hasModuleUpgrade(): Boolean {
        return upgradeMap.isEmpty().not()
    }

    /**
     * Returns a new list that later map changes do not affect. Its order follows HashMap
     * iteration, not the order entries were added.
     */
    fun getUpgradeModuleList(): List<DeviceFirmwareBean> {
        return java.util.ArrayList<DeviceFirmwareBean>().apply {
            upgradeMap.entries.forEach {
                add(it.value)
            }
        }
    }

}
