/*
 * getSslSocketFactory builds the trust side from a certificate stream and the key side from BKS
 * stores, then joins both in one TLS context. It returns that context's socket factory together
 * with the trust manager, the pair OkHttp's sslSocketFactory takes. Every stream passed in is
 * closed once it has been read, and one password opens all stores and their keys.
 */
package com.ralranix.deviceactivation.network.util

import java.io.InputStream
import java.security.KeyStore
import java.security.cert.CertificateFactory
import javax.net.ssl.KeyManager
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

/**
 * TLS set-up for services with their own certificates: the server certificate in [cert] is the
 * trusted one, and the BKS key stores in [bks] (opened with pwd) give the client keys.
 */
object HttpUtils {

    /**
     * Keeps the factory and trust manager together because ServiceBuilder.setSSL needs both.
     */
    class SSLParams(val sSLSocketFactory: SSLSocketFactory, val trustManager: X509TrustManager)

    fun getSslSocketFactory(bks: Array<InputStream>, cert: InputStream, pwd: String): SSLParams {
        val trustManager = prepareTrustManager(cert)
        val keyManagers = prepareKeyManagers(bks, pwd)
        val sslContext = SSLContext.getInstance("TLS")
        /**
         * The null SecureRandom lets the provider choose its default source.
         */
        sslContext.init(keyManagers, arrayOf(trustManager), null)
        return SSLParams(sslContext.socketFactory, trustManager)
    }

    /**
     * Trusts exactly the certificates read from the stream, which is closed afterwards.
     */
    private fun prepareTrustManager(cert: InputStream): X509TrustManager {
        val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
        // load(null) starts an empty store, so only the certificates added below are trusted.
        keyStore.load(null)
        cert.use { input ->
            CertificateFactory.getInstance("X.509").generateCertificates(input)
                .forEachIndexed { index, certificate ->
                    keyStore.setCertificateEntry("cert_$index", certificate)
                }
        }
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(keyStore)
        // first() throws NoSuchElementException if the factory offers no X509TrustManager.
        return factory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }

    /**
     * No stores gives no client keys; otherwise the keys of every store are offered.
     */
    private fun prepareKeyManagers(bks: Array<InputStream>, pwd: String): Array<KeyManager>? {
        // The null is passed on to SSLContext.init as the key manager array.
        if (bks.isEmpty()) return null
        val keyManagers = mutableListOf<KeyManager>()
        for (stream in bks) {
            // Each store gets its own KeyStore and factory, and the managers of all stores are
            // collected, so two stores give the context both sets of keys.
            val keyStore = KeyStore.getInstance("BKS")
            // use closes the stream even when load throws, for example on a wrong password.
            stream.use { keyStore.load(it, pwd.toCharArray()) }
            val factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            factory.init(keyStore, pwd.toCharArray())
            keyManagers.addAll(factory.keyManagers)
        }
        return keyManagers.toTypedArray()
    }
}
