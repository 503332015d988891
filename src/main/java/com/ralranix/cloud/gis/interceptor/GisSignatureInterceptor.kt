/*
 * OkHttp interceptor that signs each request. It hashes the current millisecond time, a random
 * noise value and the client secret via Magic.sha1, then adds clientId, noise, timestamp and
 * signature as query parameters; the secret itself is never sent.
 */
package com.ralranix.cloud.gis.interceptor

import com.ralranix.cloud.util.Magic
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import java.security.NoSuchAlgorithmException
import java.util.Random

class GisSignatureInterceptor(
    val clientId: String,
    val clientSecret: String
) :
    Interceptor {
    private val random = Random()

    @Throws(IOException::class, NoSuchAlgorithmException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val timestamp = System.currentTimeMillis()
        val noise = random.nextInt(0xffff)
        // The parts are joined with no separators, so timestamp 5000 and noise 7 give raw 50007
        // plus the secret.
        val raw = timestamp.toString() + noise.toString() + clientSecret
        val signature = Magic.sha1(raw)

        val newReqUrl = chain.request().url.newBuilder()
            .addQueryParameter("clientId", clientId)
            .addQueryParameter("noise", noise.toString())
            .addQueryParameter("timestamp", timestamp.toString())
            .addQueryParameter("signature", signature)
            .build()
        // Only the URL is replaced; the method, headers and body carry over from the incoming
        // request.
        val req1 = chain.request().newBuilder().url(newReqUrl).build()
        return chain.proceed(req1)
    }
}
