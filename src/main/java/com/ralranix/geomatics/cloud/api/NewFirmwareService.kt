/*
 * Queries the firmware management server for firmware matching a list of module keys, and chooses
 * that server's base URL from MobileAPI.debug. Both methods post to the same endpoint, with guid,
 * access token and area in the query and the key list as a converted body. They return
 * NewFirmwareBean, with no ApiResult wrapper.
 */
package com.ralranix.geomatics.cloud.api

import com.ralranix.geomatics.cloud.MobileAPI
import com.ralranix.geomatics.cloud.model.firmware.FirmwareKey
import com.ralranix.geomatics.cloud.model.firmware.MtKey
import com.ralranix.geomatics.cloud.model.firmware.NewFirmwareBean

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Query

interface NewFirmwareService {

    @POST("/firmware_system_api/module_list_firmware")
    fun getFirmwareInfo(@Query("guid") guid: String,
                        @Query("access_token") access_token: String,
                        @Query("area") area: String,
                        @Body body: List<FirmwareKey>): Call<NewFirmwareBean>

    /**
     * Differs from getFirmwareInfo only in the list element type. Two List parameters erase to the
     * same JVM signature, so this method needs a different name.
     */
    @POST("/firmware_system_api/module_list_firmware")
    fun getFirmwareInfo0(@Query("guid") guid: String,
                         @Query("access_token") access_token: String,
                         @Query("area") area: String,
                         @Body body: List<MtKey.MtKeyHw>): Call<NewFirmwareBean>

    companion object {
        private const val FW_MANAGEMENT_URL = "https://firmware-system.example:8077" //固件管理系统正式服务器
        private const val DEBUG_FW_MANAGEMENT_URL = "http://203.0.113.12:8077" //固件管理系统测试服务器

        // MobileAPI.debug is read on every call, so changing it alters the URL returned for
        // services built afterwards.
        fun getModuleBaseURL(): String {
            return if (MobileAPI.debug) DEBUG_FW_MANAGEMENT_URL else FW_MANAGEMENT_URL
        }

    }


}
