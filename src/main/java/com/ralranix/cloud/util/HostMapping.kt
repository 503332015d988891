/*
 * One process-wide setting serves three kinds of clients: OkHttp clients use the object itself as
 * an interceptor, URL-taking clients call rewrite, and socket clients call host. point sets or
 * clears the single shared target. The target is volatile, so a change made on one thread is seen
 * by requests that read it on others.
 */
package com.ralranix.cloud.util

import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Response

/**
 * The setting that points the cloud addresses the code names at another server: with [target] set
 * (e.g. "http://127.0.0.1:8080/"), every request of the app's HTTP clients goes to that scheme, host
 * and port, path and query kept, the host it named sent along in [ORIGINAL_HOST]. Unset, requests
 * go where the code sends them.
 */
object HostMapping : Interceptor {
    const val ORIGINAL_HOST = "X-Original-Host"

    @Volatile
    private var target: HttpUrl? = null

    @JvmStatic
    fun point(baseUrl: String?) {
        // A null baseUrl clears the mapping; a string that isn't a valid http or https URL makes
        // toHttpUrl throw, and the earlier target stays in place.
        target = baseUrl?.toHttpUrl()
    }

    /**
     * The [url] that a client which takes a URL converter rather than an interceptor (Qiniu's
     * uploader, osmdroid's tile sources) sends to: [target]'s scheme, host and port, path and query kept; unchanged when unset.
     */
    @JvmStatic
    fun rewrite(url: String): String {
        // Reading target once into a local keeps scheme, host and port from one target even if
        // point runs concurrently.
        val to = target ?: return url
        // Only scheme, host and port change, so an https address on port 443 with path /x goes out
        // as http to the target host on the target's port, still with path /x; any path in the
        // target itself is dropped.
        return url.toHttpUrl().newBuilder().scheme(to.scheme).host(to.host).port(to.port).build().toString()
    }

    /** The host a socket client (the NTRIP client) dials for [host]: [target]'s host when set. */
    @JvmStatic
    fun host(host: String): String = target?.host ?: host

    override fun intercept(chain: Interceptor.Chain): Response {
        // With no target, the request passes through untouched and gets no ORIGINAL_HOST header.
        val to = target ?: return chain.proceed(chain.request())
        val request = chain.request()
        val url = request.url.newBuilder().scheme(to.scheme).host(to.host).port(to.port).build()
        // header replaces any ORIGINAL_HOST already present and carries the host the request named
        // before it was rewritten.
        return chain.proceed(
            request.newBuilder().url(url).header(ORIGINAL_HOST, request.url.host).build()
        )
    }
}
