package com.ralranix.deviceactivation.wxapi

/**
 * The WeChat app id used for payments, set by ActivationAppInit.setWxAppId.
 */
object WXConstants {
    @JvmField
    var APP_ID: String = ""
}
