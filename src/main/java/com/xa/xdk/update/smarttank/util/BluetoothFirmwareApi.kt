/*
 * Retrofit interface with two calls: one queries module firmware info and returns a
 * ModuleInforBean, the other downloads a file as a raw body.
 */
package com.xa.xdk.update.smarttank.util

import java.util.HashMap

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface BluetoothFirmwareApi {
    @GET("/firmware_api/get_module_firmware/")
    fun getModuleInfor(
        @QueryMap hashMap: HashMap<String,Any>
    ):Call<ModuleInforBean>


    @GET
    fun downloadFirmwareFile(@Url fileUrl:String):Call<ResponseBody>



}
