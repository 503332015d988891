/*
 * Declares firmware lookup and download calls, and companion helpers choose the base URL a caller
 * should build the service with. The module base follows MobileAPI.debug, while the
 * flight-controller base is fixed.
 */
package com.ralranix.geomatics.cloud.api

import com.ralranix.geomatics.cloud.MobileAPI
import com.ralranix.geomatics.cloud.model.firmware.FirmwareBean

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface FirmwareService {

    /**
     * Every query parameter comes from the map, and the raw body is returned for the caller to
     * parse.
     */
    @GET("/")
    fun getFCFirmware(@QueryMap options : Map<String,String?>): Call<ResponseBody>

    /**
     * Returns FirmwareBean directly, with no ApiResult wrapper.
     */
    @GET("/firmware_api/get_module_firmware")
    fun getModuleFirmware(@Query("mt_key") mt_key: Int,
                          @Query("query_hardwareVersion") query_hardwareVersion: String): Call<FirmwareBean>

    /**
     * The full file URL replaces the base URL for this request.
     */
    @GET
    fun downloadFirmware(@Url fileUrl: String): Call<ResponseBody>


    companion object {
        private const val URL_FC = "http://203.0.113.10:12345";
        private const val URL_MOD_TEST = "http://203.0.113.11:99" //外网测试服务器
        private const val URL_MOD="http://module-firmware.example:99"

        // Picks the test or release module server from MobileAPI.debug, read at each call.
        fun getModuleBaseURL():String{
            return if (MobileAPI.debug)URL_MOD_TEST else URL_MOD
        }

        fun getFcBaseURL():String{
            return URL_FC
        }
    }

}
