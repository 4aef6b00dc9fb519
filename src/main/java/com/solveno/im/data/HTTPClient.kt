package com.solveno.im.data

import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import com.solveno.im.utils.GsonUtils

/**
 * Owns the Retrofit instance. The base URL is the system property solveno.api.url (default the
 * production host); the instance is rebuilt when that setting changes.
 */
object HTTPClient {

    const val DEFAULT_API_URL = "https://api.chat-service.example/"

    val client: OkHttpClient = OkHttpClient.Builder().build()

    private var retrofit: Retrofit? = null

    fun baseUrl(): String = System.getProperty("solveno.api.url", DEFAULT_API_URL)

    @Synchronized
    fun retrofit(): Retrofit {
        val url = baseUrl()
        val current = retrofit
        if (current != null && current.baseUrl().toString() == url) {
            return current
        }
        return Retrofit.Builder()
            .baseUrl(url)
            .client(client)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(GsonUtils.gson))
            .build()
            .also { retrofit = it }
    }

    fun <T> create(service: Class<T>): T = retrofit().create(service)
}
