/*
 * Holds payment parameters as a data class; package and signType have fixed defaults, so callers
 * may leave them out.
 */
package com.ralranix.deviceactivation.network.bean

/**
 * 返回给微信SDK的参数
 */
data class WxPayInfo(val appId:String, val mchId:String, val nonceStr:String,
                     val `package`:String = "Sign=WXPay", val paySign:String,
                     val prepayId:String, val signType:String = "MD5", val timeStamp:Int ) {

    /**
     * Replaces the generated toString: it labels package with backticks and puts single quotes
     * around each string value.
     */
    override fun toString(): String {
        return "WxPayInfo(appId='$appId', mchId='$mchId', nonceStr='$nonceStr', `package`='${`package`}', paySign='$paySign', prepayId='$prepayId', signType='$signType', timeStamp=$timeStamp)"
    }
}
