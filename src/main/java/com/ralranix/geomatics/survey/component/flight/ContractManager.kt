/*
 * Holds the selected contract, the current land and the selected land list as process-wide
 * LiveData, and stores their guids through SettingHelper so a later session can restore them.
 * setContract and setLands update both the LiveData and the stored guids, while loadContract and
 * loadLands read the stored guids back and query PrivateDB. Every update goes through postValue,
 * so callers may run on any thread and observers receive the value later on the main thread.
 * Setting or loading a non-empty land list also makes its first element the current land.
 */
package com.ralranix.geomatics.survey.component.flight

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.reflect.TypeToken
import com.ralranix.agri.operation.session.util.JsonUtils
import com.ralranix.geomatics.repository.database.task.PrivateDB
import com.ralranix.geomatics.repository.database.task.entity.Contract
import com.ralranix.geomatics.repository.model.land.Land
import com.ralranix.geomatics.utils.sp.SettingHelper
import timber.log.Timber
import java.lang.reflect.Type

object ContractManager {

    private val contract = MutableLiveData<Contract>()
    private val land = MutableLiveData<Land>()
    private val lands = MutableLiveData<List<Land>>()

    fun getContractLiveData(): LiveData<Contract> = contract
    fun getLandLiveData(): LiveData<Land> = land
    fun getLandsLiveData(): LiveData<List<Land>> = lands

    fun setContract(c: Contract?) {
        if (c == null) {
            contract.postValue(null)
        } else {
            contract.postValue(c)
        }

        // A null contract, or one with no inner contract or guid, is stored as an empty guid,
        // which loadContract reads as "no contract".
        val guid = c?.contract?.guid ?: ""
        SettingHelper.setContractGuid(guid)
    }

    fun loadContract(): Contract? {
        val contractGuid = SettingHelper.getContractGuid("")
        if (TextUtils.isEmpty(contractGuid)) {
            contract.postValue(null)
            return null
        } else {
            // The query result is posted as it is, so a guid with no matching row posts null and
            // returns null.
            return PrivateDB.getDatabase().contractLandsDao().queryByGuid(contractGuid).apply {
                ContractManager.contract.postValue(this)
            }
        }
    }

    fun setCurrentLand(l: Land?) {
        if (l == null) {
            land.postValue(null)
        } else {
            land.postValue(l)
        }
    }

    fun setLands(l: List<Land>?) {
        Timber.d("setLands")
        if (l.isNullOrEmpty()) {
            lands.postValue(null)
        } else {
            lands.postValue(l)
            setCurrentLand(l[0])
        }


        // A null list serialises to the JSON text "null" and an empty one to "[]"; loadLands turns
        // both back into a null or empty list and clears the selection.
        val guidList = l?.map { land ->
            land.guid
        }

        val s = JsonUtils.gson.toJson(guidList)

        SettingHelper.setLandGuid(s)
    }

    fun loadLands(): List<Land>? {
        val landGuid = SettingHelper.getLandGuid("")
        if (TextUtils.isEmpty(landGuid)) {
            lands.postValue(null)
            return null
        } else {
            try {
                // The anonymous TypeToken subclass keeps the generic list type, which Gson needs
                // in order to build a List of strings.
                val type: Type = object : TypeToken<List<String?>?>() {}.type
                val guidList: List<String>? = JsonUtils.gson.fromJson(landGuid, type)
                if (guidList.isNullOrEmpty()) {
                    lands.postValue(null)
                    return null
                } else {
                    val l: MutableList<Land> = ArrayList()

                    // Guids whose row is missing or whose data is null produce no Land and are
                    // skipped, so the result can be shorter than the stored list.
                    guidList.forEach { guid ->
                        val landData = PrivateDB.getDatabase().landDataDao().queryByGuid(guid)
                        val land = JsonUtils.gson.fromJson(landData?.data, Land::class.java)
                        land?.let {
                            l.add(it)
                        }
                    }

                    if (l.isEmpty()) {
                        lands.postValue(null)
                        return null
                    } else {
                        lands.postValue(l)
                        setCurrentLand(l[0])
                        return l
                    }
                }
            } catch (e: Exception) {
                lands.postValue(null)
                return null
            }
        }
    }
}
