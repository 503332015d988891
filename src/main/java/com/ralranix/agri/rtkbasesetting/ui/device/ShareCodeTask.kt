/*
 * Sends the share code through the API built by CorsServiceBuilder and checks the reply. It
 * returns the code unchanged so the success callback can store it.
 */
package com.ralranix.agri.rtkbasesetting.ui.device

import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.agri.operation.session.util.HexString
import com.ralranix.agri.rtkbasesetting.repo.CorsServiceBuilder
import com.ralranix.agri.rtkbasesetting.repo.RTK
import java.util.Locale

internal class ShareCodeTask(private val text:String):(SingleTask<*>)->String {
    override fun invoke(it: SingleTask<*>): String {
        val api = CorsServiceBuilder.build()
        // The device id is sent as uppercase hex with no separator, and the user id is sent as a
        // string.
        val response = api.shareCode("SHARE_CODE_API_KEY_PLACEHOLDER",
            HexString.valueOf(RTK.data.info.deviceId, "").uppercase(Locale.getDefault()),
            AccountManager.getInstance().user.id.toString(),
            text, 24
            ).execute()
        // execute() is a blocking Retrofit call, and body() is null when the HTTP call failed.
        val result = response.body()
        // An HTTP failure, a missing body or a body status other than 200 each throw. For example,
        // HTTP 500 with no body gives the message "...: 500".
        if (!response.isSuccessful || result == null || result.status != 200) {
            throw IllegalStateException("Share code request failed: ${result?.status ?: response.code()}")
        }

        // The input text is returned, not anything from the response body.
        return text
    }
}
