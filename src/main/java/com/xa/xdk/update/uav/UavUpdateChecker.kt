/*
 * Collects the firmware updates available for the modules reported by a connected aircraft. check
 * needs session and endpoint to be set first, pages through the module list, and routes each
 * module by type. Type 1 goes to FCFirmwareChecker with a formatted serial. Type 5 goes to an HDLS
 * or HDLS2 check plus its XLink companion, chosen by hardware version. Every other type goes to
 * FirmwareVersionChecker under a mapped key. Results are ordered with the FC entry first and XLink
 * entries last. Any exception during collection surfaces as a single RuntimeException.
 */
package com.xa.xdk.update.uav

import android.util.Log
import com.xa.xdk.update.core.FirmwareVersionChecker
import com.xa.xdk.update.core.IUpdateChecker
import com.xa.xdk.update.core.UpdateUtils
import com.xa.xdk.update.core.model.UpdateInfo
import com.xa.xdk.update.core.model.UpdatePostAction
import com.ralranix.agri.common.device.Version
import com.ralranix.agri.operation.session.core.IEndPoint
import com.ralranix.agri.operation.session.core.ISession
import com.ralranix.agri.operation.session.protocol.CommandManager
import com.ralranix.agri.operation.session.protocol.fc.model.ModulesResult
import com.ralranix.agri.operation.session.protocol.fc.model.other.DLSXLinkConfigResult
import com.ralranix.agri.operation.session.update.FirmwareUtil
import com.ralranix.agri.operation.session.protocol.xrtk.XRTKProtocolVersion as ProtocolVersion

class UavUpdateChecker: IUpdateChecker {
    /**
     * Must be set before check; if it is null, check throws before any query is sent.
     */
    var session: ISession? = null
    var endpoint: IEndPoint? = null

    /**
     * One instance is shared by checkMod and both XLink checks.
     */
    var firmwareChecker = FirmwareVersionChecker()

    override fun check(): List<UpdateInfo> {
        val session = session ?: throw RuntimeException("No session")
        val endpoint = endpoint ?: throw RuntimeException("No endpoint")
        val resultList = ArrayList<UpdateInfo>()
        try {
            val modules = getModules(session, endpoint)
            for (mod in modules) {
                if (mod.type == 1) {
                    // 理论上飞控的模块ID一定是96为的SN，如果不是则为错误数据
                    val id = mod.id
                    // Only 24-character IDs, which are 12 bytes in hex, are used, and others add
                    // nothing. For example, "0011223344556677889900aa" becomes
                    // "00112233-44556677-889900aa".
                    if (id != null && id.length == 24) {
                        val part1 = id.substring(0, 8)
                        val part2 = id.substring(8, 16)
                        val part3 = id.substring(16)
                        val sn = "$part1-$part2-$part3"
                            // A fixed aircraft type string is sent. A null return, meaning no
                            // newer version or an error, adds nothing.
                            val updateInfo = FCFirmwareChecker().check(sn, "DORRAVIA P20 V2 Beta", mod.firmwareVersion)
                            updateInfo?.let { resultList.add(it) }
                    }
                } else if (mod.type == 5) {
                    // Hardware 5.0.0 or above selects the HDLS2 keys, and anything lower selects
                    // HDLS; both paths also query the XLink module.
                    val version = Version.toLong("5.0.0")
                    if (mod.hardwareVersion >= version) {
                        checkMod(FirmwareUtil.MT_KEY_UAV_HDLS2, mod, resultList)
                        checkHDLS2_XLink(session, endpoint, resultList)
                    } else {
                        checkMod(FirmwareUtil.MT_KEY_UAV_HDLS, mod, resultList)
                        checkHDLS_XLink(session, endpoint, resultList)
                    }
                } else {
                    // Every type other than 1 and 5 is checked under whatever key FirmwareUtil
                    // maps it to.
                    val mtKey = FirmwareUtil.convertUavModuleTypeToMTKey(mod.type)
                    checkMod(mtKey, mod, resultList)
                }
            }
        } catch (e: java.lang.Exception) {
            // Wraps failures from getModules, from checkMod and from the XLink checks, so no
            // partial list is returned.
            throw RuntimeException("获取无人机信息失败，请确保与无人机的通信正常", e)
        }
        // Rank 0 is the FC, rank 2 is either XLink key, and rank 1 is everything else. sortWith is
        // stable, so entries of equal rank keep their discovery order.
        resultList.sortWith(Comparator { info1: UpdateInfo, info2: UpdateInfo ->
            sortRank(info1) - sortRank(info2)
        })
        return resultList
    }

    private fun sortRank(info: UpdateInfo): Int =
        if (info.key == FirmwareUtil.MT_KEY_UAV_FC) 0 else if (info.key == FirmwareUtil.MT_KEY_UAV_HDLS_XLINK || info.key == FirmwareUtil.MT_KEY_UAV_HDLS2_XLINK) 2 else 1

    /**
     * A found update gets the download path "m<type>.fw" and a delay post-action with delayTime
     * 2000.
     */
    private fun checkMod(mtKey: Int, mod: ModuleInfo, list: ArrayList<UpdateInfo>) {
        val resultList = list
        val updateInfo = firmwareChecker.check(mtKey, mod.firmwareVersion, mod.hardwareString)
        if (updateInfo != null) {
            updateInfo.outputFilePath = UpdateUtils.getDownloadPath("m" + mod.type + ".fw")
            updateInfo.postAction.type = UpdatePostAction.TYPE_DELAY
            updateInfo.postAction.delayTime = 2000
            resultList.add(updateInfo)
        }
    }

    /**
     * The hardware version passed is 1.0.0, and a found update gets a wait post-action of 120 *
     * 1000 = 120000.
     */
    private fun checkHDLS_XLink(session: ISession, endPoint: IEndPoint, result: ArrayList<UpdateInfo>) {
        try {
            val mod = getHDLSXLinkModule(session, endPoint)
            mod?.let {
                it.hardwareVersion = ProtocolVersion.toLong("1.0.0")
                val info = firmwareChecker.check(FirmwareUtil.MT_KEY_UAV_HDLS_XLINK, it.firmwareVersion, it.hardwareVersion)
                if (info != null) {
                    info.postAction.type = UpdatePostAction.TYPE_WAIT
                    info.postAction.waitTime = 120 * 1000L
                    result.add(info)
                }
            }
        } catch (e: Exception) {
            throw RuntimeException("发生未知异常", e)
        }
    }

    /**
     * Overrides the 1.0.0 hardware version set by getHDLSXLinkModule with 2.0.0 before checking
     * under the HDLS2 XLink key.
     */
    private fun checkHDLS2_XLink(session: ISession, endPoint: IEndPoint, list: ArrayList<UpdateInfo>) {
        try {
            val mod = getHDLSXLinkModule(session, endPoint)
            if (mod != null) {
                mod.hardwareVersion = ProtocolVersion.toLong("2.0.0")
                val info = firmwareChecker.check(FirmwareUtil.MT_KEY_UAV_HDLS2_XLINK, mod.firmwareVersion, mod.hardwareVersion)
                if (info != null) {
                    info.postAction.type = UpdatePostAction.TYPE_WAIT
                    info.postAction.waitTime = 120 * 1000L
                    list.add(info)
                }
            }
        } catch (e: Exception) {
            throw RuntimeException("发生未知异常", e)
        }
    }

    /**
     * Sends the XLink config query with 2 retries. Any exception, or a reply that is not a
     * DLSXLinkConfigResult, yields null, so a missing XLink adds no entry rather than failing
     * check. The module gets the fixed type 258.
     */
    fun getHDLSXLinkModule(session: ISession, endPoint: IEndPoint): ModuleInfo? {
        try {
            val result = session.call(CommandManager.otherCommand.getDLSXLinkConfig()).setTo(endPoint).retry(2).execute().result
            if (result != null && result is DLSXLinkConfigResult) {
                val mod = ModuleInfo()
                mod.type = 258
                mod.firmwareVersion = result.Version
                mod.hardwareVersion = ProtocolVersion.toLong("1.0.0")
                return mod
            }
        } catch (e: Exception) {
        }
        return null
    }


    /**
     * Requests pages from index 0, each with timeout 500 and 4 retries. A null result abandons
     * everything and returns an empty list. A reply for the wrong page is counted and the same
     * page is asked again; more than 10 mismatches in a row throws. For example, a pageCount of 3
     * fetches pages 0, 1 and 2.
     */
    private fun getModules(session: ISession, endPoint: IEndPoint): ArrayList<ModuleInfo> {
        val arr = ArrayList<ModuleInfo>()
        var pageCount = 0
        var pageIndex = 0
        var error = 0
        do {
            val cmd = CommandManager.fcCommand.getModules(pageIndex)
            val call = session.call(cmd).setTo(endPoint).timeout(500).retry(4)
                .execute()
            val modulesResult = call.result
            if(modulesResult == null) {
                return arrayListOf()
            }

            if(pageIndex != modulesResult.pageIndex) {
                error++
                if(error > 10) {
                    throw RuntimeException("get module info, no stability")
                }
            }
            else {
                var modInfo: ModuleInfo
                for (mod in modulesResult.modules) {
                    modInfo = ModuleInfo()
                    modInfo.setIdBuffer(mod.id)
                    modInfo.index = mod.index
                    modInfo.port = mod.port
                    modInfo.type = mod.type
                    modInfo.firmwareVersion = mod.firmwareVersion
                    modInfo.hardwareVersion = mod.hardwareVersion
                    modInfo.status = mod.status

                    // 过滤相同类型的模块
                    var item:ModuleInfo? = null
                    for(existing in arr) {
                        if(existing.type == modInfo.type) {
                            item = existing
                            break
                        }
                    }
                    if(item == null) {
                        arr.add(modInfo)
                    }
                }

                // pageCount comes from the latest accepted page, and error is reset only after a
                // page is accepted.
                pageCount = modulesResult.pageCount
                error = 0
                pageIndex++
            }
        }
        // Apart from retrying a wrong first reply, the loop stops when pageCount is 0 or more than
        // 10, which limits how far a bad count can drive it.
        while (pageIndex == 0 || (pageIndex < pageCount && pageCount > 0 && pageCount <= 10))

        Log.d("DEBUG", "====== get modules: ${arr.size} ======")
        for(i in arr.indices) {
            Log.d("DEBUG", "module: ${arr[i]}")
        }
        Log.d("DEBUG", "===========================================")

        return arr
    }
}
