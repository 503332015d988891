package com.ralranix.cloud.gis.model

/**
 * Status of one wireless adapter; most fields are text, channel is an integer, and receiving and
 * transmission rates are doubles, with no units or ranges fixed here.
 */
data class WirelessStatusBean(
    // 网卡名称
    val name: String,
    // 网卡描述
    val description: String,
    // GUID
    val guid: String,
    // 网卡物理地址
    val mac: String,
    // 网卡状态
    val status: String,
    // Wi-Fi 名称
    val ssid: String,
    // BSSID
    val bssid: String,
    // 连接网络类型
    val networkType: String,
    // wifi类型
    val wirelessType: String,
    // 加密方式
    val auth: String,
    // 已保存密码
    val password: String,
    // 连接模式
    val conMode: String,
    // 频道
    val channel: Int,
    // 接收速度
    val receivingRate: Double,
    // 发送速度
    val transmissionRate: Double,
    // 连接信号质量
    val signal: String,
)
