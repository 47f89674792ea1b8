/*
 * An OkHttp interceptor that copies the stored session token into a "Token" header on each
 * outgoing request.
 */
package com.app.okasir.utils

import android.content.Context
import okhttp3.Interceptor
import okhttp3.Response

class AuthInterceptor(context: Context) : Interceptor {

    private val sessionManager = SharedPref(context)

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        // The header is added whatever value is stored.
        builder.addHeader("Token", sessionManager.getValueString("token").toString())
        return chain.proceed(builder.build())
    }
}
