/*
 * Declares the two HTTP calls that return factory status and builds the Retrofit client for them.
 * getStatus (GET) and forceSync (POST) both decode the same FactoryStatusResponse through Gson.
 * Both are suspend functions, so they must be called from a coroutine.
 */
package com.quaderia.factorywidget.data

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.converter.gson.GsonConverterFactory

interface FactoryApiService {
    @GET("/api/status")
    suspend fun getStatus(): FactoryStatusResponse

    @POST("/api/sync")
    suspend fun forceSync(): FactoryStatusResponse

    companion object {
        private const val BASE_URL = "https://widget-api.example"

        fun create(): FactoryApiService {
            val logging = HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.BASIC
            }

            // Connect and read each time out after 15 seconds, and a timeout surfaces as an
            // exception from the suspend call.
            val client = OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(logging)
                .build()

            // The factory.api.url system property overrides BASE_URL when set, and the leading
            // slash in each path resolves it against the host root.
            return Retrofit.Builder()
                .baseUrl(System.getProperty("factory.api.url", BASE_URL))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(FactoryApiService::class.java)
        }
    }
}
