/*
 * Signs every outgoing request by appending client_id, timestamp, nonce and signature query
 * parameters. The signature is the hex form, without separators, of the Magic.HmacSHA1 result
 * keyed by clientSecret over the timestamp followed by the nonce.
 */
package com.ralranix.geomatics.cloud.interceptor

import com.ralranix.agri.operation.session.util.HexString
import com.ralranix.geomatics.utils.Magic
import com.ralranix.geomatics.utils.UnixTime
import okhttp3.Interceptor
import okhttp3.Response
import java.util.Random

class IotAuthenticationInterceptor(private val clientId: String, private val clientSecret: String) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val timestamp = UnixTime.now().toString()
        // The nonce repeats the timestamp and then adds a random number from 0 to 65534. For
        // example, timestamp 100 and draw 42 give nonce 10042 and signed text 10010042.
        val nonce = timestamp + mRandom.nextInt(0xFFFF)
        val text = timestamp + nonce
        val hash = Magic.HmacSHA1(clientSecret, text)
        // A null hash throws NullPointerException here, before the request is sent.
        val signature = HexString.valueOf(hash!!, "")
        val url = request.url.newBuilder()
            .addEncodedQueryParameter("client_id", clientId)
            .addEncodedQueryParameter("timestamp", timestamp)
            .addEncodedQueryParameter("nonce", nonce)
            .addEncodedQueryParameter("signature", signature).build()
        val requestBuilder = request.newBuilder().url(url).build()
        return chain.proceed(requestBuilder)
    }

    /**
     * One Random serves every call. It is set when the interceptor is constructed, even though it
     * is declared after the method.
     */
    private val mRandom: Random = Random()
}
