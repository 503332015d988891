/*
 * Holds shared string constants: one path-shaped value, several key names, a user-data key, and a
 * nested group of auth field names.
 */
package com.ralranix.deviceactivation.constant

object ActivationConstant {



    /**
     * This is the only value here shaped like a path rather than a plain key name.
     */
    const val MOD_DEVICE_ACTIVATION = "/activation/home"
    const val CURRENT_ENVIRONMENT = "current_environment"
    const val WEB_TITLE = "web_title"
    const val DEVICE_SCAN_BEAN = "device_scan_bean"
    const val DEVICE_DETAIL_BEAN = "device_detail_bean"
    const val SERIAL_NUMBER = "serial_number"
    const val INVOICE_TYPE = "invoice_type"
    const val ADDRESS_BEAN = "address_bean"
    const val INVOICE_BEAN = "invoice_bean"

    const val SP_KEY_USER_DATA ="sp_key_user_data"

    /**
     * Each value is identical to its own constant name, so renaming a value changes the key string
     * that code relying on it will read or write.
     */
    object Auth {
        const val appInvited = "appInvited"
        const val accessToken = "accessToken"
        const val name = "name"
        const val icc = "icc"
        const val mobile = "mobile"
        const val expireIn = "expireIn"
        const val refreshToken = "refreshToken"
        const val userAvatar = "userAvatar"
        const val userGuid = "userGuid"
        const val userId = "userId"
        const val username = "username"
    }

}
