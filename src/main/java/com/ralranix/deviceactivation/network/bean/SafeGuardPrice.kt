package com.ralranix.deviceactivation.network.bean

/**
 * 安保相关
 */
class SafeGuardPrice(val price:String, val safeguard_time:String, val buy_cnt:String)
