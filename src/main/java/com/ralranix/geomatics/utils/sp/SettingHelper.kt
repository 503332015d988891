/*
 * Wraps one named SPUtils preference store behind typed getters and setters for app settings:
 * guide counters, link addresses and channels, developer switches and feature flags. init must run
 * first, because getInstance throws a NullPointerException until it has, and every accessor here
 * goes through getInstance. Some keys are constants in this object, and others are resolved from
 * string resources through Res.getString at each call. Defaults differ from setting to setting, so
 * an absent key yields whatever value its getter passes.
 */
package com.ralranix.geomatics.utils.sp

import android.content.Context

import com.blankj.utilcode.util.LogUtils
import com.xa.xdk.common.Res
import com.ralranix.geomatics.R

object SettingHelper {
    /**
     * Set only by init and null before it; calling init again with another name sends all later
     * reads and writes to that other store.
     */
    private var _INSTANCE: SPUtils? = null

    /**
     * These strings are the keys stored on disk, so editing one makes values already saved under
     * the old string unreachable.
     */
    const val PUBLIC_TILE = "public_tile_address"
    const val PRIVATE_TILE  = "private_tile_address"
    const val USE_MESH = "USE_MEST"
    const val CURRENT_MESH_ID = "current_mesh_ID"
    /**
     * 网联接口
     */
    const val CORS_SERVER = "cors_server"
    const val CORS_PORT = "cors_port"
    const val CORS_USER_NAME = "cors_user_name"
    const val CORS_PASSWORD = "cors_password"
    const val CURRENT_CHANNEL = "current_channel"

    /**
     * 开启/关闭通知日志
     */
    const val OPEN_NOTIFY_LOG = "open_notify_log"

    /**
     * 开启/关闭 ---> 禁飞区
     */
    const val OPEN_NO_FLY = "open_no_fly"

    /**
     * 开启/关闭 ---> 街道名称
     */
    const val OPEN_STREET_NAME = "open_street_name"

    /**
     * 用户首选项创建 SharedPreferences 实例
     */
    fun init(context: Context, name: String){
        LogUtils.d("创建sp: $name")
        // SPUtils caches one wrapper per name, so a repeated init with the same name reuses it,
        // and an empty name falls back to the package-name "_preferences" store.
        _INSTANCE = SPUtils.getInstance(context.applicationContext, name)
    }

    fun getInstance(): SPUtils {
        // Any getter or setter called before init ends up here and throws instead of returning a
        // default.
        return _INSTANCE ?: throw NullPointerException("SettingHelper 没有初始化")
    }

    const val HOME_GUIDE_COUNT = "HOME_GUIDE_COUNT"
    const val DEVICE_GUIDE_COUNT = "DEVICE_GUIDE_COUNT"
    const val UAV_DESH_GUIDE_COUNT = "UAV_DESH_GUIDE_COUNT"
    const val CREATE_CONTRACT_GUIDE_COUNT = "CREATE_CONTRACT_GUIDE_COUNT"
    const val GSD_GUIDE_COUNT = "GSD_GUIDE_COUNT"
    const val VERTICAL_OVERLAY = "VERTICAL_OVERLAY"
    const val HORIZONTAL_OVERLAY = "HORIZONTAL_OVERLAY"
    const val DEVICE_IP = "DEVICE_IP"

    const val CONTRACT_GUID = "CONTRACT_GUID"
    const val LAND_GUID = "LAND_GUID"

    /**
     * 开启关闭APP模拟器
     */
    const val APP_EMULATOR = "APP_EMULATOR"

    const val CMERA_CMD = "CMERA_CMD"

    const val RTK_CHECK = "RTK_CHECK"

    const val DEM_TEST = "DEM_TEST"

    const val CONFIG_EVERY_WHERE = "CONFIG_EVERY_WHERE"

    const val FLIGHT_HEIGHT = "FLIGHT_HEIGHT"

    const val UAV_HEAD = "UAV_HEAD"

    const val MULTI_CAMERA = "MULTI_CAMERA"

    const val FW_UPGRADE_SERVICE = "FW_UPGRADE_SERVICE"//是否让固件升级用测试化境

    /**
     * Home, device, UAV dash and contract counters go back to 1. GSD and both overlay counters go
     * to Integer.MAX_VALUE, the same value their getters return when nothing is stored.
     */
    fun resetGuide() {
        setHomeGuideCount(1)
        setDeviceGuideCount(1)
        setGsdGuideCount(Integer.MAX_VALUE)
        setVOverlayGuideCount(Integer.MAX_VALUE)
        setHOverlayGuideCount(Integer.MAX_VALUE)
        setUavDashGuideCount(1)
        setCreateContractGuideCount(1)
    }

    /**
     * Touches only the home and device counters: enabling stores Integer.MAX_VALUE and disabling
     * stores 0, while the other guide counters keep their values.
     */
    fun setGuideEnable(enable: Boolean) {
        if (enable) {
            setHomeGuideCount(Integer.MAX_VALUE)
            setDeviceGuideCount(Integer.MAX_VALUE)
        } else {
            setHomeGuideCount(0)
            setDeviceGuideCount(0)
        }
    }

    fun setHomeGuideCount(count: Int) {
        getInstance().put(HOME_GUIDE_COUNT, count)
    }

    fun getHomeGuideCount(): Int {
        // Defaults to 1 when never stored, unlike the GSD and overlay getters, which default to
        // Integer.MAX_VALUE.
        return getInstance().getInt(HOME_GUIDE_COUNT, 1)
    }

    fun setDeviceGuideCount(count: Int) {
        getInstance().put(DEVICE_GUIDE_COUNT, count)
    }

    fun getDeviceGuideCount(): Int {
        return getInstance().getInt(DEVICE_GUIDE_COUNT, 1)
    }

    fun setUavDashGuideCount(count: Int) {
        getInstance().put(UAV_DESH_GUIDE_COUNT, count)
    }

    fun getUavDashGuideCount(): Int {
        return getInstance().getInt(UAV_DESH_GUIDE_COUNT, 1)
    }

    fun setCreateContractGuideCount(count: Int) {
        getInstance().put(CREATE_CONTRACT_GUIDE_COUNT, count)
    }

    fun getCreateContractGuideCount(): Int {
        return getInstance().getInt(CREATE_CONTRACT_GUIDE_COUNT, 1)
    }

    fun setVOverlayGuideCount(count: Int) {
        getInstance().put(VERTICAL_OVERLAY, count)
    }

    fun getVOverlayGuideCount(): Int {
        return getInstance().getInt(VERTICAL_OVERLAY, Integer.MAX_VALUE)
    }

    fun setHOverlayGuideCount(count: Int) {
        getInstance().put(HORIZONTAL_OVERLAY, count)
    }

    fun getHOverlayGuideCount(): Int {
        return getInstance().getInt(HORIZONTAL_OVERLAY, Integer.MAX_VALUE)
    }

    fun setGsdGuideCount(count: Int) {
        getInstance().put(GSD_GUIDE_COUNT, count)
    }

    fun getGsdGuideCount(): Int {
        return getInstance().getInt(GSD_GUIDE_COUNT, Integer.MAX_VALUE)
    }


    fun setOpenNotifyLog(isOpen: Boolean) {
        getInstance().put(OPEN_NOTIFY_LOG, isOpen)
    }

    /**
     * The caller supplies the fallback, so two call sites can read different values while the key
     * is unset.
     */
    fun isOpenNotifyLog(default: Boolean): Boolean {
        return getInstance().getBoolean(OPEN_NOTIFY_LOG, default)
    }

    fun setDTLocalAddress(address: String) {
        // The key comes from a string resource, so this setter and getDTLocalAddress must resolve
        // the same resource to meet the same entry. The same applies to the channel and network-id
        // pairs below.
        getInstance().put(Res.getString(R.string.key_setting_link_dt_local_address), address)
    }

    fun getDTLocalAddress(default: String): String {
        return getInstance().getString(Res.getString(R.string.key_setting_link_dt_local_address), default)
    }

    fun setDTChannel(channel: String) {
        getInstance().put(Res.getString(R.string.key_setting_link_dt_channel), channel)
    }

    fun getDTChannel(default: String): String {
        return getInstance().getString(Res.getString(R.string.key_setting_link_dt_channel), default)
    }

    fun setDTNetworkId(networkId: String) {
        getInstance().put(Res.getString(R.string.key_setting_link_dt_network_id), networkId)
    }

    fun getDTNetworkId(default: String): String {
        return getInstance().getString(Res.getString(R.string.key_setting_link_dt_network_id), default)
    }

    /**
     * Pairs with getDTDeviceIp: both use DEVICE_IP despite the different names.
     */
    fun setDeviceIp(ip: String) {
        getInstance().put(DEVICE_IP, ip)
    }

    fun getDTDeviceIp(default: String): String {
        return getInstance().getString(DEVICE_IP, default)
    }

    /**
     * The developer link keys are only read in this object, with no matching setters here; the
     * boolean switches default to false.
     */
    fun isDeveloperCustomEnable(): Boolean {
        return getInstance().getBoolean(Res.getString(R.string.key_setting_developer_link_custom_enabled), false)
    }

    fun isDeveloperDebugEnable(): Boolean {
        return getInstance().getBoolean(Res.getString(R.string.key_setting_developer_link_debug_enabled), false)
    }

    fun isDeveloperUsbEnable(): Boolean {
        return getInstance().getBoolean(Res.getString(R.string.key_setting_developer_link_usb_enabled), false)
    }

    /**
     * The timeout is kept and returned as a String, so any numeric parsing happens at the caller.
     */
    fun getDeveloperLinkTimeout(default: String): String {
        return getInstance().getString(Res.getString(R.string.key_setting_developer_link_timeout), default)
    }

    fun getDeveloperLinkCustomChannel(default: String): String {
        return getInstance().getString(Res.getString(R.string.key_setting_developer_link_custom_channel), default)
    }

    fun getDeveloperLinkCustomLocalAddress(default: String): String {
        return getInstance().getString(Res.getString(R.string.key_setting_developer_link_custom_local_address), default)
    }


    fun getContractGuid(default: String): String {
        return getInstance().getString(CONTRACT_GUID, default)
    }

    fun setContractGuid(guid: String){
        getInstance().put(CONTRACT_GUID, guid)
    }


    fun getLandGuid(default: String): String {
        return getInstance().getString(LAND_GUID, default)
    }

    fun setLandGuid(guid: String){
        getInstance().put(LAND_GUID, guid)
    }


    /**
     * This key is private, so the two accessors below are the only way to reach it through this
     * object.
     */
    private const val CUSTOM_LINK_CHANNEL_ENABLED = "CUSTOM_LINK_CHANNEL_ENABLED"

    fun getCustomLinkChannelEnabled(defalult: Boolean): Boolean {
        return getInstance().getBoolean(CUSTOM_LINK_CHANNEL_ENABLED, defalult)
    }

    fun setCustomLinkChannelEnabled(isEnabled: Boolean) {
        getInstance().put(CUSTOM_LINK_CHANNEL_ENABLED, isEnabled)
    }

    fun setAPPEmulatorEnable(enable: Boolean){
        getInstance().put(APP_EMULATOR, enable)
    }

    fun getAPPEmulatorEnable(): Boolean{
        return getInstance().getBoolean(APP_EMULATOR, false)
    }

    fun setCameraCmdEnable(enable: Boolean){
        getInstance().put(CMERA_CMD, enable)
    }

    /**
     * Camera command, RTK check and UAV head default to true when never set; the other feature
     * flags in this group default to false.
     */
    fun getCameraCmdEnable(): Boolean{
        return getInstance().getBoolean(CMERA_CMD, true)
    }

    fun setRTKCheckEnable(enable: Boolean){
        getInstance().put(RTK_CHECK, enable)
    }

    fun getRTKCheckEnable(): Boolean{
        return getInstance().getBoolean(RTK_CHECK, true)
    }

    fun setDEMEnable(enable: Boolean){
        getInstance().put(DEM_TEST, enable)
    }

    fun getDEMEnable(): Boolean{
        return getInstance().getBoolean(DEM_TEST, false)
    }

    fun setConfigEveryWhereEnable(enable: Boolean){
        getInstance().put(CONFIG_EVERY_WHERE, enable)
    }

    fun getConfigEveryWhereEnable(): Boolean{
        return getInstance().getBoolean(CONFIG_EVERY_WHERE, false)
    }

    fun setFlightHeightEnable(enable: Boolean){
        getInstance().put(FLIGHT_HEIGHT, enable)
    }

    fun getFlightHeightEnable(): Boolean{
        return getInstance().getBoolean(FLIGHT_HEIGHT, false)
    }

    fun setHeadEnable(enable: Boolean){
        getInstance().put(UAV_HEAD, enable)
    }

    fun getHeadEnable(): Boolean{
        return getInstance().getBoolean(UAV_HEAD, true)
    }

    fun setMultiCameraEnable(enable: Boolean){
        getInstance().put(MULTI_CAMERA, enable)
    }

    fun getMultiCameraEnable(): Boolean{
        return getInstance().getBoolean(MULTI_CAMERA, false)
    }

    /**
     * Writes the FW_UPGRADE_SERVICE key that isTestService reads.
     */
    fun setTestService(enable: Boolean){
        getInstance().put(FW_UPGRADE_SERVICE, enable)
    }

    fun isTestService(): Boolean{
        // Unset means false; every call logs the value it read.
        val b = getInstance().getBoolean(FW_UPGRADE_SERVICE, false)
        if (b){
            LogUtils.d("isTestService true")
        }else{
            LogUtils.d("isTestService false")
        }
        return b
    }
}
