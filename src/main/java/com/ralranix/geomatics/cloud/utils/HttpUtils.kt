package com.ralranix.geomatics.cloud.utils

import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

/**
 * HTTPS helpers for the service builders.
 */
object HttpUtils {

    /**
     * A TLS socket factory together with the trust manager it was made from, as OkHttp's
     * sslSocketFactory(factory, trustManager) takes them.
     */
    class SSLParams(
        val sSLSocketFactory: SSLSocketFactory,
        val trustManager: X509TrustManager
    )
}
