/*
 * Wraps an SSLSocketFactory so that every socket it creates has TLS 1.2 added to its enabled
 * protocols. enableTls12 installs that wrapper into an OkHttp builder only on Android versions
 * below LOLLIPOP_MR1. It builds a TLS 1.2 SSLContext with the system default trust manager, wraps
 * that context's socket factory, and hands both to the builder. On newer versions the builder is
 * returned untouched.
 */
package com.app.okasir.init

import android.os.Build

import java.net.InetAddress
import java.net.Socket
import java.security.KeyStore

import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import kotlin.jvm.JvmStatic

import okhttp3.OkHttpClient
import okhttp3.TlsVersion

/**
 * Cipher suite queries go straight to delegate; only socket creation is intercepted.
 */
class Tls12SocketFactory(private val delegate: SSLSocketFactory) : SSLSocketFactory() {
    override fun getDefaultCipherSuites(): Array<String> {
        return delegate.defaultCipherSuites
    }

    override fun getSupportedCipherSuites(): Array<String> {
        return delegate.supportedCipherSuites
    }

    override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket {
        return patchForTls12(delegate.createSocket(s, host, port, autoClose))
    }

    override fun createSocket(host: String, port: Int): Socket {
        return patchForTls12(delegate.createSocket(host, port))
    }

    override fun createSocket(
        host: String,
        port: Int,
        localHost: InetAddress,
        localPort: Int
    ): Socket {
        return patchForTls12(delegate.createSocket(host, port, localHost, localPort))
    }

    override fun createSocket(host: InetAddress, port: Int): Socket {
        return patchForTls12(delegate.createSocket(host, port))
    }

    override fun createSocket(
        address: InetAddress,
        port: Int,
        localAddress: InetAddress,
        localPort: Int
    ): Socket {
        return patchForTls12(delegate.createSocket(address, port, localAddress, localPort))
    }

    /**
     * Protocols already enabled on the socket are kept and TLSv1.2 is appended, so a socket
     * offering TLSv1 ends up offering TLSv1 and TLSv1.2. Non-SSL sockets are returned unchanged.
     */
    private fun patchForTls12(socket: Socket): Socket {
        if (socket is SSLSocket) {
            socket.enabledProtocols =
                socket.enabledProtocols + TlsVersion.TLS_1_2.javaName()
        }
        return socket
    }

    companion object {
        /**
         * Computed once on first use. Initializing the factory with a null KeyStore selects the
         * system default trusted certificates, and the first X509TrustManager offered is used.
         */
        private val trustManager: X509TrustManager by lazy {
            val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            factory.init(null as KeyStore?)
            factory.trustManagers.first { it is X509TrustManager } as X509TrustManager
        }

        @JvmStatic
        fun enableTls12(builder: OkHttpClient.Builder): OkHttpClient.Builder {
            // Older devices do not enable TLS 1.2 by default
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                // Any exception here, including one from the lazy trustManager, leaves the builder
                // with its default socket factory.
                try {
                    val context = SSLContext.getInstance(TlsVersion.TLS_1_2.javaName())
                    context.init(null, arrayOf<TrustManager>(trustManager), null)
                    // OkHttp's two-argument sslSocketFactory takes the trust manager explicitly,
                    // so the same instance given to the SSLContext is passed here too.
                    builder.sslSocketFactory(
                        Tls12SocketFactory(context.socketFactory),
                        trustManager
                    )
                } catch (e: Exception) {
                }
            }

            return builder
        }
    }
}
