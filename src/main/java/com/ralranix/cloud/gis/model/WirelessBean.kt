package com.ralranix.cloud.gis.model

/**
 * The list starts empty, never null, so callers can iterate before any entries are assigned.
 */
class WirelessBean {
    /**
     * One saved Wi-Fi entry; isRem is a boolean flag kept as is, with no defaulting.
     */
    data class Wireless(
        // wifi 名称
        val ssid: String,
        // wifi 密码
        val password: String,
        // 连接网络类型
        val networkType: String,
        // 加密模式
        val auth: String,
        // 加密算法
        val encryption: String,
        val isRem: Boolean,
    )

    // Wi-Fi列表
    var wirelesses: List<Wireless> = ArrayList()
}
