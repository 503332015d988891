/*
 * Keeps one process-wide registry of Uav objects and a capped list of the deployed ones. load()
 * clears all of it and fills the registry from one of three sources chosen by settings: fixed
 * emulator entries, the custom-link path or the private database. It then rebuilds the deployed
 * list from sns saved in ProfileUtil, and saveDeploys writes that list back. The registry is held
 * twice, as mList in registration order for sn lookups and as mHashMap keyed by fcId, and one
 * read-write lock guards both. Changes to the deployed list reach observers through deployUavs,
 * and a separate map ties fcIds to land uids.
 */
package com.ralranix.geomatics.survey.component.uavmanager

import android.text.TextUtils
import androidx.databinding.ObservableArrayList
import androidx.databinding.ObservableList
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.gson.reflect.TypeToken
import com.ralranix.agri.operation.session.link.dt.DTEndPoint
import com.ralranix.agri.operation.session.link.iot.RemoteEndPoint
import com.ralranix.agri.operation.session.protocol.dls.DLSLinkKeyStore
import com.ralranix.agri.operation.session.protocol.dls.DLSMeshEndPoint
import com.ralranix.agri.operation.session.session.EndPointGroup
import com.ralranix.agri.operation.session.util.JsonUtils
import com.ralranix.geomatics.cloud.model.cloud.UavBean
import com.ralranix.geomatics.repository.database.ProfileUtil
import com.ralranix.geomatics.repository.database.task.PrivateDB
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.utils.MeshManager
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.utils.ToastUtils
import com.ralranix.geomatics.utils.UnixTime
import com.ralranix.geomatics.utils.sp.SettingHelper
import timber.log.Timber
import java.util.concurrent.locks.ReentrantReadWriteLock

object UavManager {
    private const val PROFILE_UAV = "UAV"
    private const val UAV_LINK_KEY = "LINK_KEY"
    private const val UAV_DEPLOY_HISTORY = "DEPLOY_UAV"

    /**
     * Overwrites any earlier binding for the same fcId and ignores a null fcId. Neither clear()
     * nor load() touches this map, so bindings survive a reload.
     */
    fun bindLandUidToUav(fcId: String?, uuid: String) {
        if (fcId != null) {
            mUavLandMap[fcId] = uuid
        }
    }

    /**
     * Returns null both for a null fcId and for one that was never bound.
     */
    fun getLandUidByUav(fcId: String?): String? {
        if (fcId != null && mUavLandMap.containsKey(fcId)) {
            return mUavLandMap[fcId]
        }
        return null
    }

    /**
     * Cap on mDeploys, enforced by both loadDeploys and deploy. With 5 already deployed, a sixth
     * deploy returns false.
     */
    private var MAX_DEPLOY = 5

    /**
     * Reads the developer setting with a default of false. load() checks it only when the emulator
     * setting is off.
     */
    private fun isCustomLinkEnabled():Boolean{
        return SettingHelper.getInstance().getBoolean(Res.getString(R.string.key_setting_developer_link_custom_enabled),false)
    }

    var controlledUavSn: String? = null
    var currentUav = MutableLiveData<Uav?>()

    /**
     * One lock guards mList and mHashMap. Its write lock is reentrant, and loadFromDatabase relies
     * on that when it calls register while already holding the lock.
     */
    private val mLock = ReentrantReadWriteLock()
    private val mWriteLock = mLock.writeLock()
    private val mReadLock = mLock.readLock()
    /**
     * Keyed by the value passed to register, which is the fcId in every loader here. It always
     * holds the same Uav objects as mList, because register adds to both or to neither.
     */
    private val mHashMap = LinkedHashMap<String, Uav>()
    private val mList = ArrayList<Uav>()
    /**
     * The deployed subset, at most MAX_DEPLOY entries. It is an ObservableArrayList so that
     * deployUavs can react to each change.
     */
    private val mDeploys = ObservableArrayList<Uav>()
    private val mUavLandMap = LinkedHashMap<String, String>()

    /**
     * Lazy, so the callback is attached only on first access, and the LiveData has no value until
     * the list changes after that. Every kind of change posts the mDeploys instance itself rather
     * than a copy, so observers see later edits on the same object.
     */
    val deployUavs: LiveData<List<Uav>> by lazy {
        MutableLiveData<List<Uav>>().apply {
            mDeploys.addOnListChangedCallback(object :
                ObservableList.OnListChangedCallback<ObservableArrayList<Uav>>() {
                override fun onChanged(sender: ObservableArrayList<Uav>?) {
                    Timber.d("onChanged")
                    sender?.let {
                        postValue(it)
                    }
                }

                override fun onItemRangeRemoved(
                    sender: ObservableArrayList<Uav>?,
                    positionStart: Int,
                    itemCount: Int
                ) {
                    Timber.d("onItemRangeRemoved")
                    sender?.let {
                        postValue(it)
                    }
                }

                override fun onItemRangeMoved(
                    sender: ObservableArrayList<Uav>?,
                    fromPosition: Int,
                    toPosition: Int,
                    itemCount: Int
                ) {
                    Timber.d("onItemRangeMoved")
                    sender?.let {
                        postValue(it)
                    }
                }

                override fun onItemRangeInserted(
                    sender: ObservableArrayList<Uav>?,
                    positionStart: Int,
                    itemCount: Int
                ) {
                    Timber.d("onItemRangeInserted")
                    sender?.let {
                        postValue(it)
                    }
                }

                override fun onItemRangeChanged(
                    sender: ObservableArrayList<Uav>?,
                    positionStart: Int,
                    itemCount: Int
                ) {
                    Timber.d("onItemRangeChanged")
                    sender?.let {
                        postValue(it)
                    }
                }
            })
        }
    }

    /**
     * Empties the registry and the deployed list under the write lock. Uav objects dropped this
     * way keep their deployed flag.
     */
    fun clear() {
        mWriteLock.lock()
        try {
            mList.clear()
            mHashMap.clear()
            mDeploys.clear()
        } finally {
            mWriteLock.unlock()
        }
    }

    /**
     * Order matters: clear runs first so entries from a previous source do not mix in. loadDeploys
     * runs last because it resolves saved sns through getUavBySn against the registry just built.
     * The emulator setting takes precedence over the custom-link setting.
     */
    fun load(): UavManager {
        clear()
        if (isUseEmulator()) {
            loadFromEmulatorProfiles()
        } else if(isCustomLinkEnabled()){
            loadFromCustomSetting()
        }else{
            loadFromDatabase()
        }
        loadDeploys()
        return this
    }

    fun loadDeploys() {
        mDeploys.clear()
        // Emulator and normal sessions keep separate saved lists, so switching modes never deploys
        // sns saved in the other mode.
        val prefix = if (isUseEmulator()) "emulator" else "normal"
        val deployJson: String? = ProfileUtil.getString(
            UAV_DEPLOY_HISTORY,
            prefix,
            "PROFILE_UAV_DEPLOY",
            ""
        )
        Timber.d("load deploys: ${deployJson!!}")

        deployJson.let {
            if (it.isEmpty()) {
                return
            }
            // Saved sns missing from the registry are skipped, and entries past MAX_DEPLOY are
            // ignored. For example, seven saved sns that are all known give five deployed Uavs,
            // the first five in saved order.
            JsonUtils.gson
                .fromJson<List<String>>(it, object : TypeToken<List<String>>() {}.type)
                .forEach { sn ->
                    getUavBySn(sn)?.let { uav ->
                        if (mDeploys.size < MAX_DEPLOY) {
                            uav.deployed = true
                            uav.cloudRTCMManger.setUav(uav)
                            mDeploys.add(uav)
                        }
                    }

                }
        }
    }

    /**
     * Scans mList linearly under the read lock, ignoring case, and returns the first match in
     * registration order. For example, "ppp0002054" finds the Uav registered as "PPP0002054". Uavs
     * with a null sn never match.
     */
    fun getUavBySn(sn: String?): Uav? {
        if (sn == null) {
            return null
        }
        var uav: Uav? = null
        mReadLock.lock()
        try {
            uav = mList.firstOrNull {
                it.sn != null && it.sn?.equals(sn, true)!!
            }
        } finally {
            mReadLock.unlock()
        }
        return uav
    }

    /**
     * Exact, case-sensitive key lookup. Database entries are keyed by the upper-cased fcId, so a
     * lower-case fcId does not find them.
     */
    fun getUavByFcId(fcId: String?): Uav? {
        if (fcId == null) {
            return null
        }
        mReadLock.lock()
        try {
            return mHashMap[fcId]
        } finally {
            mReadLock.unlock()
        }
    }

    /**
     * Searches only the deployed Uavs, matches fcId case-sensitively and takes no lock. A match is
     * stamped as having received cloud data at UnixTime.now(), and its link status 2 is marked ok.
     * A Uav that is not deployed gives null and is left unchanged.
     */
    fun getUavByFcIdForCloud(fcId: String?): Uav? {
        var usedUav: Uav? = null
        mDeploys.forEach {
            if (it.fcId.equals(fcId, false)) {
                it.receivedCloudData = true
                it.receivedCloudDataTime = UnixTime.now()
                it.getLinkStatus(2).ok()
                usedUav = it
            }
        }
        return usedUav
    }

    /**
     * The first registration for a key wins. A later Uav with the same key is dropped without
     * error, and so are null keys and null Uavs.
     */
    fun register(key: String?, uav: Uav?) {
        if (key == null) {
            return
        }

        if (uav == null) {
            return
        }
        mWriteLock.lock()
        try {
            if (mHashMap.containsKey(key)) {
                return
            }
            mList.add(uav)
            mHashMap[key] = uav
        } finally {
            mWriteLock.unlock()
        }
    }

    /**
     * Returns false when the sn is unknown, when MAX_DEPLOY is reached, or when the sn is already
     * deployed (compared case-sensitively). The change lives only in memory until saveDeploys is
     * called, so loadDeploys cannot restore it before then.
     */
    fun deploy(sn: String): Boolean {
        val uav = getUavBySn(sn)
        if (uav != null) {
            if (mDeploys.size >= MAX_DEPLOY) {
                return false
            }
            if (getDeploys().none { sn.equals(it.sn, false) }) {
                getDeploys().add(uav)
                uav.deployed = true
                return true
            }
            return false
        }
        return false
    }

    /**
     * Returns the live list. The read lock covers only fetching the reference, so callers such as
     * deploy add to the list after the lock is released.
     */
    fun getDeploys(): ObservableArrayList<Uav> {
        mReadLock.lock()
        try {
            return mDeploys
        } finally {
            mReadLock.unlock()
        }
    }

    /**
     * Removes the Uav found by sn and clears its deployed flag. An unknown or undeployed sn leaves
     * the list and flags unchanged.
     */
    fun undeploy(sn: String): Boolean {
        val uav = getUavBySn(sn)
        if (uav != null) {
            val index = mDeploys.indexOf(uav)
            if (index > -1) {
                mDeploys.removeAt(index)
                uav.deployed = false
            }
        }
        return false
    }

    /**
     * Updates only the database row. The in-memory Uav keeps its old name until the next load().
     */
    fun rename(sn:String,newName:String){
        PrivateDB.getDatabase().uavDao().reName(sn,newName)
    }

    /**
     * Stores the deployed sns as a JSON array under the same emulator or normal prefix that
     * loadDeploys reads, and logs the value putString returns.
     */
    fun saveDeploys() {
        val sns = arrayListOf<String>()
        getDeploys().forEach { sns.add(it.sn!!) }
        val sn = JsonUtils.gson.toJson(sns)

        val prefix = if (isUseEmulator()) "emulator" else "normal"

        Timber.d(
            ProfileUtil.putString(
                UAV_DEPLOY_HISTORY,
                prefix,
                "PROFILE_UAV_DEPLOY",
                sn
            ).toString()
        )
    }

    private fun isUseEmulator(): Boolean {
        return SettingHelper.getAPPEmulatorEnable()
    }

    /**
     * A null or empty sn gives false. Any other sn is matched case-sensitively against the
     * deployed list.
     */
    fun isDeploy(sn: String?): Boolean {
        if (TextUtils.isEmpty(sn)) {
            return false
        }
        return getDeploys().any { it.sn.equals(sn, false) }
    }

    /**
     * Returns mList itself rather than a copy, so the result reflects later registrations and
     * clear().
     */
    fun getAll(): List<Uav> {
        mReadLock.lock()
        try {
            return mList
        } finally {
            mReadLock.unlock()
        }
    }

    /***
     * 注册一袋模拟的设备
     */
    private fun loadFromEmulatorProfiles() {
        // Six fixed entries, each keyed by its fcId, with a DTEndPoint as the local link and a
        // RemoteEndPoint on the same fcId. Only the first entry reads a saved color from
        // ProfileUtil, defaulting to 1.
        Uav().also {
            it.name = "1号机XXX"
            it.sn = "217000000001"
            it.fcId = "aaaaaaaa-aaaa-aaaa-aaaaaaaa"
            it.localEndpoint = DTEndPoint("0a:0a:0a:0a")
            it.remoteEndpoint = RemoteEndPoint(it.fcId!!)
            it.color = ProfileUtil.getLong(it::class.java.simpleName, it.sn!!, "COLOR", 1)?.toInt()!!
            register(it.fcId, it)
        }

        Uav().also {
            it.name = "XM2"
            it.sn = "552000000001"
            it.fcId = "bbbbbbbb-bbbb-bbbb-bbbbbbbb"
            it.localEndpoint = DTEndPoint("0b:0b:0b:0b")
            it.remoteEndpoint = RemoteEndPoint(it.fcId!!)
            register(it.fcId, it)
        }

        Uav().also {
            it.name = "XM3号机"
            it.sn = "PPP0002054"
            it.fcId = "cccccccc-cccc-cccc-cccccccc"
            it.localEndpoint = DTEndPoint("0c:0c:0c:0c")
            it.remoteEndpoint = RemoteEndPoint(it.fcId!!)
            register(it.fcId, it)
        }

        Uav().also {
            it.name = "4号机"
            it.sn = "PPP0002055"
            it.fcId = "dddddddd-dddd-dddd-dddddddd"
            it.localEndpoint = DTEndPoint("0d:0d:0d:0d")
            it.remoteEndpoint = RemoteEndPoint(it.fcId!!)
            register(it.fcId, it)
        }

        Uav().also {
            it.name = "5号机"
            it.sn = "PPP0002056"
            it.fcId = "eeeeeeee-eeee-eeee-eeeeeeee"
            it.localEndpoint = DTEndPoint("0e:0e:0e:0e")
            it.remoteEndpoint = RemoteEndPoint(it.fcId!!)
            register(it.fcId, it)
        }

        Uav().also {
            it.name = "6号机"
            it.sn = "PPP0002057"
            it.fcId = "ffffffff-ffff-ffff-ffffffff"
            it.localEndpoint = DTEndPoint("0f:0f:0f:0f")
            it.remoteEndpoint = RemoteEndPoint(it.fcId!!)
            register(it.fcId, it)
        }
    }

    /**
     * The checks run in this order and stop at the first failure with one error toast: null,
     * taskData.status 2, airborne, offline. A Uav that is both airborne and offline gets only the
     * on-air toast.
     */
    fun canDragUav(uav:Uav?):Boolean{
        if(uav==null){
            ToastUtils.showErrorToast(Res.getString(R.string.common_uav_is_null))
            return false
        }
        if(uav.taskData.status==2){
            ToastUtils.showErrorToast("${uav.name} ${Res.getString(R.string.common_is_running)}")
            return false
        }
        if(uav.isOnTheAir()){
            ToastUtils.showErrorToast("${uav.name} ${Res.getString(R.string.common_on_air)}")
            return false
        }
        if(!uav.isOnline()){
            ToastUtils.showErrorToast("${uav.name} ${Res.getString(R.string.common_offline)}")
            return false
        }
        return true
    }

    private fun loadFromCustomSetting(){
        // Custom link settings are not loaded yet
        mWriteLock.lock()
        try {
        }finally {
            mWriteLock.unlock()
        }

    }
    /**
     * Holds the write lock for the whole load. register takes it again on the same thread, which
     * the reentrant lock allows.
     */
    private fun loadFromDatabase() {

        mWriteLock.lock()
        try {


            val privateDB = PrivateDB.getDatabase()
            Timber.d("PrivateDB: " + privateDB.tableName)
            privateDB.uavDao().getAll().forEach {
                if (it.fcId == null) {
                    return@forEach
                }
                Uav().also { uav ->
                    uav.name = it.name
                    uav.sn = it.sn
                    // fcId is upper-cased for the key and mesh address, but RemoteEndPoint below
                    // gets the raw value; rows with a null fcId are skipped above.
                    uav.fcId = it.fcId?.toUpperCase()
                    // The link key is read per sn from the UAV profile. When none is saved, a new
                    // DLSLinkKeyStore is used.
                    val linkKey = ProfileUtil.getObject(
                        PROFILE_UAV,
                        it.sn,
                        UAV_LINK_KEY,
                        DLSLinkKeyStore::class.java
                    ) ?: DLSLinkKeyStore()

                    // An endpoint group with a single mesh endpoint as its default, addressed by
                    // MeshManager.buildDeviceIP from the upper-cased fcId.
                    uav.localEndpoint = EndPointGroup().also { group ->
                        group.add(
                            "mesh", DLSMeshEndPoint(
                                MeshManager.buildDeviceIP(1, uav.fcId),
                                linkKey
                            )
                        )
                        group.setDefaultByKey("mesh")
                    }
                    uav.remoteEndpoint = RemoteEndPoint(it.fcId!!)

                    uav.locked = it.lockAt

                    val uavBean = JsonUtils.jsonToBean(it.rawData, UavBean::class.java)

                    if (uav.localEndpoint != null) {
                        register(uav.fcId, uav)
                    }
                }
            }

            //自定义的配置 自定义的信息
            if(SettingHelper.getConfigEveryWhereEnable()){
                // Adds one extra Uav with a fixed sn; its name and fcId can be overridden in
                // ProfileUtil under CUSTOM_UAV. It registers after the database rows, so if its
                // fcId equals a database key, the database entry is kept. Its fcId is used as
                // given, not upper-cased.
                val envDfName = "测试机"
                val envDfFcId = "000000000000000000000000"
                val envName = ProfileUtil.getString("CUSTOM_UAV","5512000000001","NAME",envDfName)
                val envFcId = ProfileUtil.getString("CUSTOM_UAV","5512000000001","FC_ID",envDfFcId) ?: envDfFcId
                Uav().also { uav ->
                    uav.name = envName
                    uav.sn = "5512000000001"
                    uav.fcId = envFcId
                    val linkKey = ProfileUtil.getObject(
                        PROFILE_UAV,
                        "5512000000001",
                        UAV_LINK_KEY,
                        DLSLinkKeyStore::class.java
                    ) ?: DLSLinkKeyStore()

                    // Same group shape as the database entries, but with a fixed mesh address
                    // instead of one built from the fcId.
                    uav.localEndpoint = EndPointGroup().also { group ->
                        group.add(
                            "mesh", DLSMeshEndPoint(
                                "10.1.10.1",
                                linkKey
                            )
                        )
                        group.setDefaultByKey("mesh")
                    }
                    uav.remoteEndpoint = RemoteEndPoint(envFcId)
                    uav.locked = 0

                    uav.color = 1
                    if (uav.localEndpoint != null) {
                        register(uav.fcId, uav)
                    }
                }
            }


        } finally {
            mWriteLock.unlock()
        }
    }


    /** Property forms of getDeploys() and getAll(), as callers read them. */
    val deploys: ObservableArrayList<Uav>
        @JvmName("deploysValue") get() = getDeploys()
    val all: List<Uav>
        @JvmName("allValue") get() = getAll()
}
