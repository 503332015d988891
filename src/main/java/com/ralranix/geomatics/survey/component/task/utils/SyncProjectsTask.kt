/*
 * Pulls contract changes from the cloud using a server-supplied cursor, then saves or deletes the
 * matching local contract rows. After each batch it stores the cursor per user, so an interrupted
 * incremental run can resume. The companion's syncProjectLands then fetches the land list for each
 * given contract. For single-block contracts it stores the block row and creates or updates the
 * land JSON row, with a cloud state that the image service may raise to PASSED. Both paths write
 * to PrivateDB, and all network calls are synchronous.
 */
package com.ralranix.geomatics.survey.component.task.utils

import com.ralranix.agri.account.AccountManager
import com.ralranix.geomatics.cloud.GeoApiHelp
import com.ralranix.geomatics.cloud.ImageService
import com.ralranix.geomatics.cloud.MobileAPI
import com.ralranix.geomatics.cloud.model.cloud.CsBlock
import com.ralranix.geomatics.cloud.model.geo.GeoApiResult
import com.ralranix.geomatics.cloud.model.geo.LandStage
import com.ralranix.geomatics.cloud.model.image.TaskTimeResult
import com.ralranix.geomatics.repository.database.ProfileUtil
import com.ralranix.geomatics.repository.database.task.PrivateDB
import com.ralranix.geomatics.repository.database.task.entity.BlockEntity
import com.ralranix.geomatics.repository.database.task.entity.ContractEntity
import com.ralranix.geomatics.repository.database.task.entity.LandDataEntity
import com.ralranix.geomatics.repository.model.land.Land
import com.ralranix.geomatics.repository.model.land.LandCloudState
import com.ralranix.geomatics.repository.model.land.LandLocalState
import com.ralranix.geomatics.repository.model.project.ContractExInfo
import com.ralranix.geomatics.repository.model.project.PlanningTypeEnum
import com.ralranix.geomatics.repository.utils.EntityConvertUtils
import com.ralranix.geomatics.survey.utils.executor.CloudTask
import com.ralranix.geomatics.utils.JsonUtils
import com.ralranix.geomatics.utils.LogUtils
import java.util.ArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import retrofit2.Response

/**
 * 项目同步任务
 */
class SyncProjectsTask(private val isFullySync: Boolean) : CloudTask<Boolean>() {
    /**
     * Returns true once the loop ends. A null response body for any batch throws instead, after
     * earlier batches have already been saved.
     */
    override fun run(): Boolean {

        // A full sync always starts from cursor 0. An incremental sync reads this user's stored
        // cursor and also gets 0 when nothing is stored.
        var position: Long =if(isFullySync){
            0
        }else{
            ProfileUtil.getLong(OBJECT_NAME, user.guid, PROFILE_CONTRACTS_SYNC_POSITION, 0L)
        }
        LogUtils.d("start position:${position}")
        val start = System.currentTimeMillis()
        LogUtils.d(start.toString())
        // The do-while sends at least one request even when the cursor is 0. The loop repeats only
        // while isRunning() holds and the server's latest cursor is nonzero.
        do {
            // execute() blocks the calling thread until the response arrives. The current cursor
            // is sent as the third argument, next to the fixed arguments 0 and 50.
            val contractSyncResultRet =
                MobileAPI.getCloudService().getContractSync(user.accessToken, 0, position, 50)
                    .execute().body()
            // A null body (failed request) ends the task with an error; the saved position is
            // kept, so the next sync resumes from there.
            contractSyncResultRet?.let {
                // A batch with no update section does not change the cursor and calls cancel()
                // instead.
                if (it.data?.update != null) {
                    val contracts = it.data!!.update!!.items
                    val contractEntities = mutableListOf<ContractEntity>()
                    contracts?.let { list ->
                        for (contract in list) {
                            val contractEntity = EntityConvertUtils.createContract(contract)
                            // Only contracts whose planning_type is at most BAND's ordinal are
                            // kept. For example, if BAND were ordinal 2, types 0 to 2 are saved
                            // and type 3 is dropped. Dropped contracts still count toward the
                            // cursor move.
                            if(contract.planning_type<=PlanningTypeEnum.BAND.ordinal) {
                                contractEntities.add(contractEntity)
                            }
                        }
                    }
                    // The save is skipped when the item list is null or every item was filtered
                    // out.
                    if (contractEntities.isNotEmpty()) {
                        //保存项目数据
                        PrivateDB.getDatabase().saveContracts(contractEntities)
                    }

                    //删除项目
                    if (!it.data?.delete.isNullOrEmpty()) {
                        LogUtils.d("delete contracts: ${position}")
                        // Deletes run after the save in the same batch, so a contract listed in
                        // both is deleted last.
                        PrivateDB.getDatabase().deleteContracts(it.data!!.delete!!)
                    }

                    //保存最后一个点的游标
                    position = it.data!!.update!!.position
                    if (position > 0) {
                        LogUtils.d("save position: ${position}")
                        ProfileUtil.putLong(OBJECT_NAME, user.guid, PROFILE_CONTRACTS_SYNC_POSITION, position)
                    }
                } else {
                    LogUtils.d("last position: ${position}")
                    // The cursor stays as it was when cancel() is called.
                    cancel()
                }
            }
            // The check comes after the let block, so cursors saved for earlier batches survive
            // the exception.
            if (contractSyncResultRet == null) {
                throw RuntimeException("contract sync failed")
            }
        } while (isRunning() && position!=0L )

        val end = System.currentTimeMillis()
        LogUtils.d(end.toString())
        val l = end - start
        // Milliseconds become seconds for the log only. For example, 2350 ms logs 2.35.
        val f = l / 1000f
        LogUtils.d("spend:${f}")

        return true
    }

    companion object {
        /**
         * This key and OBJECT_NAME, together with the user's guid, address the stored cursor.
         */
        const val PROFILE_CONTRACTS_SYNC_POSITION = "PROFILE_CONTRACTS_SYNC_POSITION"
        const val OBJECT_NAME = "ContractEntity"
        /**
         * Runs on the caller's thread, one contract after another. The outer catch covers the
         * whole loop, so an exception for one contract ends work on the contracts after it, and
         * the method returns normally.
         */
        fun syncProjectLands(contracts: List<ContractEntity>){
            LogUtils.d("new executor sync lands")
            try {
                contracts?.let { list ->
                    for (contract in list) {
                        val contractGuid = contract.guid
                        //从旧的JSON数据里获取到当前项目的前导信息，然后，为地块初始化前导信息使用
                        var contractExInfo = ContractExInfo()
                        if (contract.description != null) {
                            try {
                                contractExInfo =
                                    JsonUtils.gson.fromJson(
                                        contract.description,
                                        ContractExInfo::class.java
                                    )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        // Each contract's land list is requested with the current account's access
                        // token.
                        val landListRet = MobileAPI.getCloudService()
                            .getContractLandList(
                                AccountManager.getInstance().user.accessToken,
                                contractGuid
                            ).execute().body()

                        var landList: List<CsBlock>? = null
                        landListRet?.let {
                            landList = it.data
                        }

                        // A contract whose list is empty, or whose request returned no body, is
                        // left untouched, including its block_count.
                        if (landList?.isNotEmpty() == true) {
                            val size = landList?.size ?: 0
                            // Only contracts with exactly one block get block and land rows.
                            // Multi-block contracts only have block_count updated.
                            if (size == 1) {
                                //只同步单地块项目
                                val blockItem = landList?.get(0);

                                //存block表
                                val blockEntity = BlockEntity(
                                    blockItem!!.guid, contractGuid,
                                    blockItem.id, checkBlockId(
                                        contract.id, blockItem.id
                                    ),
                                    blockItem.simple_status, 0.0, blockItem.update_at,
                                    blockItem.secret, JsonUtils.gson.toJson(blockItem)
                                )
                                // The block row keeps the raw cloud block as JSON. Its id is
                                // normalised by checkBlockId.
                                PrivateDB.getDatabase().blockDao().insert(blockEntity)

                                // The starting state is the block's simple_status, which
                                // getLandState2 may replace with PASSED.
                                val landCloudState = getLandState2(blockItem.guid,contract, blockItem.simple_status)

                                //地块数据表
                                val landEntityQuery =
                                    PrivateDB.getDatabase().landDataDao().queryByGuid(
                                        blockItem.guid
                                    )
                                if (landEntityQuery == null) {
                                    //地块数据为空，初始化地块数据
                                    val land: Land
                                    // A contract with gsd above zero builds its land from the
                                    // contract and block. Otherwise the land is built from the
                                    // contract guid, block and parsed ContractExInfo.
                                    land = if (contract.gsd>0) {
                                        //gsd大于零
                                        EntityConvertUtils.createLand(
                                            contract,
                                            blockEntity
                                        )
                                    } else {
                                        //gsd不大于零
                                        EntityConvertUtils.createLandOld(
                                            contractGuid, blockEntity, contractExInfo
                                        )
                                    }
                                    land.let {
                                        // If the cloud still reports SURVEY or FLIGHT but the
                                        // local status is already past LOCAL_START, the land is
                                        // set to FLIGHT_COMPLETE and finishSurvey is sent with its
                                        // photo count. If that call throws, the error is printed
                                        // and the changed state is still saved.
                                        it.cloudStatus = landCloudState
                                        //判断本地和云端状态是否矛盾，如果矛盾，将云端状态置为飞行完成
                                        if ((it.cloudStatus == LandCloudState.SURVEY.state ||
                                                    it.cloudStatus == LandCloudState.FLIGHT.state)
                                            && it.localStatus > LandLocalState.LOCAL_START.state)
                                        {
                                            it.cloudStatus = LandCloudState.FLIGHT_COMPLETE.state
                                            try {
                                                GeoApiHelp.finishSurvey(it.guid,it.photoCount,"")
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                            }
                                        }
                                        // The whole Land is stored as one JSON string, keyed by
                                        // the block guid and the contract guid.
                                        val landDataEntity = LandDataEntity(
                                            blockItem.guid, contractGuid,
                                            JsonUtils.gson.toJson(it)
                                        )

                                        //保存land数据
                                        PrivateDB.getDatabase().landDataDao().insert(landDataEntity)
                                    }
                                } else {
                                    //地块数据不为空
                                    val landEntity = landEntityQuery
                                    // For an existing row, only cloudStatus is overwritten, plus
                                    // the same mismatch check as for a new land. All other local
                                    // fields in the JSON stay as they were.
                                    val land = JsonUtils.gson.fromJson(
                                        landEntity.data,
                                        Land::class.java
                                    )
                                    land.let {
                                        it.cloudStatus = landCloudState
                                        //判断本地和云端状态是否矛盾，如果矛盾，将云端状态置为飞行完成
                                        if ((it.cloudStatus == LandCloudState.SURVEY.state ||
                                                    it.cloudStatus == LandCloudState.FLIGHT.state)
                                            && it.localStatus > LandLocalState.LOCAL_START.state)
                                        {
                                            it.cloudStatus = LandCloudState.FLIGHT_COMPLETE.state
                                            try {
                                                GeoApiHelp.finishSurvey(it.guid,it.photoCount,"")
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                            }
                                        }

                                        // The same entity object is written back, so update
                                        // targets the existing row.
                                        landEntity.data = JsonUtils.gson.toJson(it)
                                        //更新land数据
                                        PrivateDB.getDatabase().landDataDao().update(landEntity)
                                    }
                                }
                            }

                            //更新contract表的blockCount
                            contract!!.block_count = size

                            // block_count is set to the list size for every non-empty list,
                            // including multi-block contracts.
                            PrivateDB.getDatabase().contractDao().update(contract!!)
                        }
                    }
                }
            }
            catch (e:Exception){}

    }

        private fun checkBlockId(projectId: Long, blockId: String): String {
        // For example, project 12 with block "7" gives "12_7". A block id like "12_7" that already
        // contains an underscore is kept as it is.
        return if (!blockId.contains("_")) {
            "${projectId}_${blockId}"
        } else {
            blockId
        }
    }

        //从geo获取状态
        private fun getLandState(landUid: String, contract: ContractEntity): Int {
            // The state starts at -1 and stays there when the geo result has no stages.
            var state: Int = -1
            val guidList = ArrayList<String>()
            guidList.add(landUid)
            //请求geo，获取所有云端状态
            val result: GeoApiResult<List<LandStage>> = GeoApiHelp.getLandState(guidList)
            // When several stages come back, the last one wins.
            for (cloudInfo in result.data) {
                state = cloudInfo.stage
            }
            // The image service is asked only for states above FLIGHT_COMPLETE. Only the type of
            // the first entry is read.
            if (state > LandCloudState.FLIGHT_COMPLETE.state) {
                //如果 云端状态大于飞行完成状态
                //从image请求云端任务状态
                val taskTimeResultResponse: Response<GeoApiResult<List<TaskTimeResult>>> =
                    ImageService.getApi().getTaskTime(
                        AccountManager.getInstance().user.guid,
                        landUid, contract.project_type
                    )
                        .execute()
                if (taskTimeResultResponse.isSuccessful) {
                    val result = taskTimeResultResponse.body()
                    result?.data?.let {
                        if (it.isNotEmpty()) {
                            val type = it.get(0).type
                            if (type != null) {
                                // Type 5 is the only value that changes the state. Any other type,
                                // an empty list or a failed response keeps the geo stage.
                                if (type == 5) {
                                    //如果 任务状态为 已合格
                                    state = LandCloudState.PASSED.state
                                }
                            }
                        }
                    }
                }
            }
            return state
        }

        //从image获取任务状态
        private fun getLandState2(landUid: String, contract: ContractEntity,state:Int): Int {
            var state: Int = state
            // A network call is made only for states strictly between FLIGHT_COMPLETE and PASSED.
            // For example, if those were 200 and 203, only 201 and 202 are checked. All other
            // states come back unchanged.
            if (state > LandCloudState.FLIGHT_COMPLETE.state && state < LandCloudState.PASSED.state) {
                    val taskTimeResultResponse: Response<GeoApiResult<List<TaskTimeResult>>> =
                        ImageService.getApi().getTaskTime(
                            AccountManager.getInstance().user.guid,
                            landUid, contract.project_type
                        )
                            .execute()
                    // A failed response or empty data returns the simple_status that was passed
                    // in.
                    if (taskTimeResultResponse.isSuccessful) {
                        val result = taskTimeResultResponse.body()
                        result?.data?.let {
                            if (it.isNotEmpty()) {
                                val type = it.get(0).type
                                if (type != null) {
                                    if (type == 5) {
                                        //如果 任务状态为 已合格
                                        state = LandCloudState.PASSED.state
                                    }
                                }
                            }
                        }

                }
            }
            return state
        }

        /**
         * Core and maximum sizes are both 10, and the LinkedBlockingQueue is unbounded. So at most
         * 10 threads run, and further tasks wait in the queue. The 10-second keep-alive applies
         * only to threads above the core size, and this pool never has any.
         */
        val executor: ThreadPoolExecutor =
                    ThreadPoolExecutor(
                        10,
                        10,
                        10,
                        TimeUnit.SECONDS,
                        LinkedBlockingQueue()
                    )

    }
}
