/*
 * Builds the Retrofit client behind ApiService, using Gson conversion against the v1/ base URL and
 * an OkHttp client that carries AuthInterceptor and, below LOLLIPOP_MR1, a TLS 1.2 socket factory.
 */
package com.app.okasir.init

import android.content.Context

import com.app.okasir.utils.AuthInterceptor

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class InitRetrofit {
    /**
     * The trailing slash is required, because Retrofit rejects a base URL that does not end in /.
     */
    private val BASE_URL = Server.URL + "v1/"

    fun getInitRetrofit(context: Context): Retrofit {
        return Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .client(okhttpClient(context))
            .build()
    }

    /**
     * Each call builds a new Retrofit and OkHttpClient.
     */
    fun getInitInstance(context: Context): ApiService {
        return getInitRetrofit(context).create(ApiService::class.java)
    }

    private fun okhttpClient(context: Context): OkHttpClient {
        return Tls12SocketFactory.enableTls12(
            OkHttpClient.Builder()
                .addInterceptor(AuthInterceptor(context))
        ).build()
    }

}
