/*
 * Turns a failed API call into the text shown to the user, read from string resources. Login
 * errors are picked out by HTTP code first. Every other error is looked up by the tag of the
 * endpoint and then by the API error code, a string such as "-1", in one small table per endpoint.
 * Unknown tags and unknown codes fall back to the generic base error, except in device activation,
 * which keeps the server's own message for codes it does not list.
 */
package com.ralranix.deviceactivation.network.util

import com.ralranix.deviceactivation.R
import com.ralranix.deviceactivation.util.ResUtil.getString

object ApiErrorUtil {

    /**
     * Each tag names the endpoint that failed. Callers pass one of these as apiTag, and
     * getApiErrorMsgByTag matches them by string value, so two tags must not share a value.
     */
    const val DEVICE_BIND_TAG = "device_bind_tag"
    const val DEVICE_GET_SAFEGUARD_PRICE_TAG = "device_get_safeguard_price_tag"
    const val DEVICE_ONLINE_ACTIVATE_TAG = "device_online_activate_tag"
    const val DEVICE_ACTIVATE_TAG = "device_activate_tag"
    const val INVOICE_DELETE_TAG = "invoice_delete_tag"
    const val DEVICE_DETAIL_TAG = "device_detail_tag"
    const val DEVICE_CHECK_CODE_TAG = "device_check_code_tag"
    const val DEVICE_SCAN_CODE_TAG = "device_scan_code_tag"
    const val ADDRESS_SAVE_TAG = "address_save_tag"
    const val INVOICE_SAVE_TAG = "invoice_save_tag"
    const val ADDRESS_DELETE_TAG = "address_delete_tag"

    /**
     * 根据HTTP错误码、API接口TAG、API错误码和服务端消息获取显示的结果
     *
     * @param httpCode          HTTP错误码
     * @param apiTag            API接口TAG
     * @param apiErrorCode      API错误码
     * @param messageFromServer 服务端消息
     *
     * @return 显示给用户的消息
     */
    fun getApiErrorMsg(httpCode: Int, apiTag: String, apiErrorCode: String, messageFromServer: String): String {
        // The two login codes take precedence over any tag: httpCode 4303 gives the login-error
        // text and 4304 the login-expired text, even for an unknown tag or a non-empty server
        // message.
        return if (httpCode == 4303) {
            getString(R.string.api_error_login_error)
        } else if (httpCode == 4304) {
            getString(R.string.api_error_login_expired)
        } else {
            getApiErrorMsgByTag(httpCode, apiTag, apiErrorCode, messageFromServer)
        }
    }



    /**
     * Device binding returns from its own table. An unknown tag returns the base error at once.
     * Every other tag replaces apiErrorMsg from its table, and only the device-activation branch
     * can hand back the server message. Example: INVOICE_DELETE_TAG with code "-2" gives
     * api_error_invoice_delete_2, while an empty or unlisted tag gives api_error_base_error.
     */
    private fun getApiErrorMsgByTag(httpCode: Int, apiTag: String, apiErrorCode: String, messageFromServer: String): String {
        var apiErrorMsg = messageFromServer
        when (apiTag) {
            // Returns straight away instead of assigning, with the same effect as the branches
            // below.
            DEVICE_BIND_TAG -> {
                return  getDeviceBindMsg(apiErrorCode)
            }

            DEVICE_GET_SAFEGUARD_PRICE_TAG -> {
                apiErrorMsg = getDeviceGetSafeGuardPriceMsg(apiErrorCode)
            }

            DEVICE_ONLINE_ACTIVATE_TAG -> {
                apiErrorMsg = getDeviceOnlineActiveMsg(apiErrorCode)
            }

            DEVICE_ACTIVATE_TAG -> {
                apiErrorMsg = getDeviceActivateMsg(httpCode, apiErrorCode, apiErrorMsg)
            }

            INVOICE_DELETE_TAG -> {
                apiErrorMsg = getInvoiceDeleteMsg(apiErrorCode)
            }

            DEVICE_DETAIL_TAG ->{
                apiErrorMsg = getDeviceDetailMsg(apiErrorCode)
            }

            DEVICE_CHECK_CODE_TAG -> {
                apiErrorMsg = getDeviceCheckCodeMsg(apiErrorCode)
            }

            DEVICE_SCAN_CODE_TAG->{
                apiErrorMsg = getDeviceScanCodeMsg(apiErrorCode)
            }

            ADDRESS_SAVE_TAG->{
                apiErrorMsg = getAddressSaveMsg(apiErrorCode)
            }

            INVOICE_SAVE_TAG->{
                apiErrorMsg = getInvoiceSaveMsg(apiErrorCode)
            }

            ADDRESS_DELETE_TAG->{
                apiErrorMsg = getAddressDeleteMsg(apiErrorCode)
            }

            else -> {
                return  getString(R.string.api_error_base_error)
            }
        }

        // Reached by every known tag except device binding, which has already returned.
        return apiErrorMsg
    }

    /**
     * Codes are matched as exact strings, so "1" or "-01" fall through to the base error, like any
     * code outside "-1" to "-5".
     */
    private fun getDeviceScanCodeMsg(apiErrorCode: String): String {
        var apiErrorMsg: String
        when (apiErrorCode) {
            "-1" -> apiErrorMsg = getString(R.string.api_error_device_scan_code_1)
            "-2" -> apiErrorMsg = getString(R.string.api_error_device_scan_code_2)
            "-3" -> apiErrorMsg = getString(R.string.api_error_device_scan_code_2)
            "-4" -> apiErrorMsg = getString(R.string.api_error_device_scan_code_4)
            "-5" -> apiErrorMsg = getString(R.string.api_error_device_scan_code_5)
            else -> apiErrorMsg = getString(R.string.api_error_base_error)
        }
        return apiErrorMsg
    }

    /**
     * Check-code errors "-1" to "-5" each have their own resource. Any other code, an empty one
     * included, gives the base error.
     */
    private fun getDeviceCheckCodeMsg(apiErrorCode: String): String {
        var apiErrorMsg: String
        when (apiErrorCode) {
            "-1" -> apiErrorMsg = getString(R.string.api_error_device_check_code_1)
            "-2" -> apiErrorMsg = getString(R.string.api_error_device_check_code_2)
            "-3" -> apiErrorMsg = getString(R.string.api_error_device_check_code_3)
            "-4" -> apiErrorMsg = getString(R.string.api_error_device_check_code_4)
            "-5" -> apiErrorMsg = getString(R.string.api_error_device_check_code_5)
            else -> apiErrorMsg = getString(R.string.api_error_base_error)
        }
        return apiErrorMsg
    }

    /**
     * The only table without an else branch: "-1" and "-2" map to resources, and any other code is
     * returned as the server sent it. For example, code "-7" with server text "x" returns "x"
     * unchanged.
     */
    private fun getDeviceActivateMsg(httpCode: Int, apiErrorCode: String, messageFromServer: String): String {
        var apiErrorMsg = messageFromServer
        when (apiErrorCode) {
            "-1" -> apiErrorMsg = getString(R.string.api_error_device_activate_1)
            "-2" -> apiErrorMsg = getString(R.string.api_error_device_activate_2)
        }
        return apiErrorMsg
    }

    /**
     * Device binding lists "-1" to "-5". Everything else, including an empty code, gives the base
     * error, and the server message plays no part.
     */
    private fun getDeviceBindMsg(apiErrorCode: String): String {
        var apiErrorMsg: String
        when (apiErrorCode) {
            "-1" -> apiErrorMsg = getString(R.string.api_error_device_bind_1)
            "-2" -> apiErrorMsg = getString(R.string.api_error_device_bind_2)
            "-3" -> apiErrorMsg = getString(R.string.api_error_device_bind_3)
            "-4" -> apiErrorMsg = getString(R.string.api_error_device_bind_4)
            "-5" -> apiErrorMsg = getString(R.string.api_error_device_bind_5)
            else -> apiErrorMsg = getString(R.string.api_error_base_error)
        }
        return apiErrorMsg
    }


    /**
     * Device detail knows only "-1" and "-2"; a code such as "-3" gives the base error.
     */
    private fun getDeviceDetailMsg(apiErrorCode: String): String {
        var apiErrorMsg: String
        when (apiErrorCode) {
            "-1" -> apiErrorMsg = getString(R.string.api_error_device_detail_1)
            "-2" -> apiErrorMsg = getString(R.string.api_error_device_detail_2)
            else -> apiErrorMsg = getString(R.string.api_error_base_error)
        }
        return apiErrorMsg
    }

    /**
     * Safeguard-price errors "-1" to "-5" each map to their own resource, and other codes give the
     * base error.
     */
    private fun getDeviceGetSafeGuardPriceMsg(apiErrorCode: String): String {
        var apiErrorMsg: String
        when (apiErrorCode) {
            "-1" -> apiErrorMsg = getString(R.string.api_error_device_get_safe_guard_price_1)
            "-2" -> apiErrorMsg = getString(R.string.api_error_device_get_safe_guard_price_2)
            "-3" -> apiErrorMsg = getString(R.string.api_error_device_get_safe_guard_price_3)
            "-4" -> apiErrorMsg = getString(R.string.api_error_device_get_safe_guard_price_4)
            "-5" -> apiErrorMsg = getString(R.string.api_error_device_get_safe_guard_price_5)
            else -> apiErrorMsg = getString(R.string.api_error_base_error)
        }
        return apiErrorMsg
    }

    /**
     * The longest table, "-1" to "-8". For example, "-6" gives api_error_device_online_active_6
     * and "-9" the base error.
     */
    private fun getDeviceOnlineActiveMsg(apiErrorCode: String): String {
        var apiErrorMsg: String
        when (apiErrorCode) {
            "-1" -> apiErrorMsg = getString(R.string.api_error_device_online_active_1)
            "-2" -> apiErrorMsg = getString(R.string.api_error_device_online_active_2)
            "-3" -> apiErrorMsg = getString(R.string.api_error_device_online_active_3)
            "-4" -> apiErrorMsg = getString(R.string.api_error_device_online_active_4)
            "-5" -> apiErrorMsg = getString(R.string.api_error_device_online_active_5)
            "-6" -> apiErrorMsg = getString(R.string.api_error_device_online_active_6)
            "-7" -> apiErrorMsg = getString(R.string.api_error_device_online_active_7)
            "-8" -> apiErrorMsg = getString(R.string.api_error_device_online_active_8)
            else -> apiErrorMsg = getString(R.string.api_error_base_error)
        }
        return apiErrorMsg
    }

    /**
     * Invoice saving lists "-1" to "-7", one resource per code, with the base error for the rest.
     */
    private fun getInvoiceSaveMsg(apiErrorCode: String): String {
        var apiErrorMsg: String
        when (apiErrorCode) {
            "-1" -> apiErrorMsg = getString(R.string.api_error_invoice_save_1)
            "-2" -> apiErrorMsg = getString(R.string.api_error_invoice_save_2)
            "-3" -> apiErrorMsg = getString(R.string.api_error_invoice_save_3)
            "-4" -> apiErrorMsg = getString(R.string.api_error_invoice_save_4)
            "-5" -> apiErrorMsg = getString(R.string.api_error_invoice_save_5)
            "-6" -> apiErrorMsg = getString(R.string.api_error_invoice_save_6)
            "-7" -> apiErrorMsg = getString(R.string.api_error_invoice_save_7)
            else -> apiErrorMsg = getString(R.string.api_error_base_error)
        }
        return apiErrorMsg
    }

    /**
     * Invoice deletion has two codes, "-1" and "-2"; any other code gives the base error.
     */
    private fun getInvoiceDeleteMsg(apiErrorCode: String): String {
        var apiErrorMsg: String
        when (apiErrorCode) {
            "-1" -> apiErrorMsg = getString(R.string.api_error_invoice_delete_1)
            "-2" -> apiErrorMsg = getString(R.string.api_error_invoice_delete_2)
            else -> apiErrorMsg = getString(R.string.api_error_base_error)
        }
        return apiErrorMsg
    }

    /**
     * Address saving lists "-1" to "-3"; a code such as "-4" gives the base error.
     */
    private fun getAddressSaveMsg(apiErrorCode: String): String {
        var apiErrorMsg: String
        when (apiErrorCode) {
            "-1" -> apiErrorMsg = getString(R.string.api_error_address_save_1)
            "-2" -> apiErrorMsg = getString(R.string.api_error_address_save_2)
            "-3" -> apiErrorMsg = getString(R.string.api_error_address_save_3)
            else -> apiErrorMsg = getString(R.string.api_error_base_error)
        }
        return apiErrorMsg
    }

    /**
     * Address deletion mirrors address saving: "-1" to "-3" get their own texts, and every other
     * code, empty or unknown, gives the base error.
     */
    private fun getAddressDeleteMsg(apiErrorCode: String): String {
        var apiErrorMsg: String
        when (apiErrorCode) {
            "-1" -> apiErrorMsg = getString(R.string.api_error_address_delete_1)
            "-2" -> apiErrorMsg = getString(R.string.api_error_address_delete_2)
            "-3" -> apiErrorMsg = getString(R.string.api_error_address_delete_3)
            else -> apiErrorMsg = getString(R.string.api_error_base_error)
        }
        return apiErrorMsg
    }
}
