package com.ralranix.geomatics.survey.utils.update.app

import com.google.gson.Gson
import com.ralranix.geomatics.survey.utils.update.app.model.AppApiResult
import com.ralranix.geomatics.survey.utils.update.app.model.AppUpdateInfo
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * Asks the app release service (GET baseUrl/app/version/latest?package_name=&app_key=, answered
 * with an AppApiResult) for the latest release of packageName under appKey and reports an update, with its release
 * notes, when its version_code is above the installed one. The callback runs on an OkHttp thread;
 * a cancelled check reports nothing.
 */
class AppUpdateChecker(
    val packageName: String,
    val appKey: String,
    val token: String = ""
) : IAppUpdateChecker {

    @Volatile
    private var call: Call? = null

    override fun checkUpdate(versionCode: Int, callback: IAppUpdateChecker.Callback) {
        cancelCheckUpdate()
        val url = "${baseUrl.trimEnd('/')}/app/version/latest".toHttpUrl().newBuilder()
            .addQueryParameter("package_name", packageName)
            .addQueryParameter("app_key", appKey)
            .build()
        val request = Request.Builder().url(url).apply {
            if (token.isNotEmpty()) header("token", token)
        }.build()
        val newCall = client.newCall(request)
        call = newCall
        newCall.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                if (!call.isCanceled()) callback.onCheckUpdateError(e)
            }

            override fun onResponse(call: Call, response: Response) {
                val info = try {
                    response.use {
                        if (!it.isSuccessful) throw IOException("Http ${it.code}")
                        val text = it.body?.string() ?: throw IOException("No body")
                        toUpdateInfo(gson.fromJson(text, AppApiResult::class.java), versionCode)
                    }
                } catch (e: Exception) {
                    if (!call.isCanceled()) callback.onCheckUpdateError(e)
                    return
                }
                if (call.isCanceled()) return
                if (info != null) callback.onUpdateAvailable(info) else callback.onNoUpdateAvailable()
            }
        })
    }

    override fun cancelCheckUpdate() {
        call?.cancel()
        call = null
    }

    /** The release as AppUpdateInfo when it is newer than versionCode, else null. */
    private fun toUpdateInfo(result: AppApiResult?, versionCode: Int): AppUpdateInfo? {
        val data = result?.data ?: return null
        if (data.version_code <= versionCode) return null
        return AppUpdateInfo().apply {
            this.versionCode = data.version_code
            versionName = data.version_name
            downloadlink = data.apk_url
            fileName = data.apk_url.substringBefore('?').substringAfterLast('/')
                .ifEmpty { "${packageName}_${data.version_name}.apk" }
            fileHash = data.apk_md5
            updateNotes = data.release_note ?: ""
        }
    }

    companion object {
        /**
         * Root of the release service.
         */
        @JvmStatic
        var baseUrl: String = "https://cloud-service.example"

        private val client = OkHttpClient.Builder().addInterceptor(com.ralranix.cloud.util.HostMapping).build()
        private val gson = Gson()
    }
}
