/*
 * Fetches the account detail from the cloud service and mirrors its UAV list into the local uavDao
 * table, replacing whatever rows were there. The LiveData path in updateUavInfo also writes the
 * ground station's link address, channel and network id into SettingHelper before saving, then
 * answers with UavManager's list. updateUserUavList only saves, and reports whether it got that
 * far as a Boolean.
 */
package com.ralranix.geomatics.survey.component.uavmanager

import android.content.Context
import androidx.lifecycle.LiveData
import com.ralranix.agri.common.utils.NetworkUtil
import com.ralranix.agri.operation.session.link.dt.DTEndPoint
import com.ralranix.agri.operation.session.util.JsonUtils
import com.ralranix.geomatics.cloud.MobileAPI
import com.ralranix.geomatics.cloud.model.cloud.Account
import com.ralranix.geomatics.cloud.model.cloud.GroundStationBean
import com.ralranix.geomatics.repository.database.task.PrivateDB
import com.ralranix.geomatics.repository.database.task.entity.UavEntity
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.utils.executor.CloudTask
import com.ralranix.geomatics.utils.executor.Resource
import com.ralranix.geomatics.utils.sp.SettingHelper
import java.util.Locale
import timber.log.Timber

class UavRepository {

    fun updateUavInfo(context: Context, token: String, userId: String): LiveData<Resource<List<Uav>>> {
        return object : CloudTask<List<Uav>>() {
            override fun run(): List<Uav> {
                // body()!! throws inside run() when the response has no body; data itself may
                // still be null and is handled below.
                val data = MobileAPI.getCloudService().getAccountDetail(token).execute().body()!!.data
                if (data?.gs != null) {
                    updateLinkSettings(data.gs!!)
                }
                // Called even when data is null, in which case saveUav clears the stored UAVs and
                // inserts nothing.
                saveUav(data)
                Timber.d("UAV LOAD updateUavInfo")
                // The returned list comes from UavManager, not from the response object.
                return UavManager.load().getAll()
            }
        }.asLiveData()
    }

    /**
     * execute() is called on the current thread, so this blocks the caller; it returns false
     * without network or when the body is null, and never touches the link settings.
     */
    fun updateUserUavList(context: Context, token: String): Boolean {
        if (!NetworkUtil.isNetworkAvailable(context)) {
            return false
        }
        val body = MobileAPI.getCloudService().getAccountDetail(token).execute().body() ?: return false
        saveUav(body.data)
        return true
    }

    fun saveUav(result: Account?) {
        val uavEntities = mutableListOf<UavEntity>()
        result?.uavs?.forEach {
            uavEntities.add(UavEntity().apply {
                // A UAV entry with a null sn throws here, before the table is cleared.
                this.sn = it.sn!!
                this.fcId = it.fc_id
                this.name = it.name
                this.aAddr = it.a_addr
                this.lockAt = it.lock_at
                // Keeps the whole cloud entry as JSON beside the extracted columns.
                this.rawData = JsonUtils.gson.toJson(it)
            })
        }
        // Existing rows are deleted before the new list is inserted, so UAVs missing from the
        // response disappear locally.
        PrivateDB.getDatabase().uavDao().deleteAll()
        PrivateDB.getDatabase().uavDao().insertAll(uavEntities)
    }

    /**
     * Each of the three settings is parsed in its own try block, so a bad value falls back for
     * that setting alone.
     */
    private fun updateLinkSettings(gs: GroundStationBean) {
        SettingHelper.setDTLocalAddress(
                try {
                    DTEndPoint(gs.g_addr).toString()
                } catch (e: Exception) {
                    e.printStackTrace()
                    // An unparseable g_addr is replaced by an endpoint built from a fixed literal.
                    DTEndPoint("00:00:00:00").toString()
                }
        )
        SettingHelper.setDTChannel(
                try {
                    val channel = gs.channel.toInt()
                    // Under a Korean locale the channel is remapped, e.g. 15 becomes 15 % 11 + 1 =
                    // 5 and 3 becomes 4; other locales store it unchanged, and non-numeric input
                    // stores "0".
                    if (Locale.getDefault().language == "ko") {
                        (channel % 11) + 1
                    } else {
                        channel
                    }.toString()
                } catch (e: Exception) {
                    e.printStackTrace()
                    "0"
                }
        )
        SettingHelper.setDTNetworkId(
                try {
                    // The round trip through Int normalises the text, e.g. "007" is stored as "7";
                    // non-numeric input stores "0".
                    gs.network_id.toInt().toString()
                } catch (e: Exception) {
                    e.printStackTrace()
                    "0"
                }
        )
    }
}
