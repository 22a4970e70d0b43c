/*
 * Builds one shared Retrofit client lazily and hands out ChefApiService instances and a Slack
 * webhook client. The first access to primaryApi or secondaryApi triggers the retrofit lazy, which
 * resolves the base URL, builds the OkHttp client and adds a Gson converter, and both properties
 * create their service from that same instance. Every request passes through the logging
 * interceptor, then through an interceptor that sets a JSON content type and a bearer header taken
 * from the stored user profile.
 */
package com.raldano.tmmmtchef.service

import app.intent.AppPreferences
import app.network.api.ChefApiService
import app.ui.extensions.stringOrDefault
import com.raldano.tmmmtchef.db.getUserProfileFromDB
import dev.elnerel.slackapi.SlackWebhook
import dev.elnerel.slackapi.model.Config
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object ApiModule {

    /**
     * Built once on first use, so the base URL chosen here stays fixed for the life of the
     * process, and a later preference change has no effect until restart.
     */
    private val retrofit by lazy {
        Retrofit.Builder()
            .baseUrl(resolveBaseUrl())
            .client(buildHttpClient())
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }


    val primaryApi: ChefApiService by lazy {
        retrofit.create(ChefApiService::class.java)
    }

    val secondaryApi: ChefApiService by lazy {
        retrofit.create(ChefApiService::class.java)
    }

    val slackWebhook: SlackWebhook by lazy {
        SlackWebhook.create(Config("https://hooks.slack.com/services/<WORKSPACE_ID>/<CHANNEL_ID>/<WEBHOOK_TOKEN>", OkHttpClient()))
    }


    // Beta and dev builds may override the base URL from the preferences
    private fun resolveBaseUrl(): String {
        var baseUrl = "https://api.example"
        if ("live" == "beta" || "live" == "dev") {
            val preferenceUrl = AppPreferences.getInstance().baseUrl
            if (!preferenceUrl.isNullOrEmpty()) {
                baseUrl = AppPreferences.getInstance().baseUrl.stringOrDefault()
            }
        }
        return baseUrl
    }

    /**
     * Called on every request rather than cached, so a token stored after the client is built is
     * still sent without rebuilding it.
     */
    private fun buildAuthorizationHeader(): String{
        val user = getUserProfileFromDB()
        return "Bearer ${user?.token}"
    }

    private fun buildHttpClient(): OkHttpClient {
        val interceptor = HttpLoggingInterceptor().apply {
            level = if ("live" == "beta" || "live" == "dev") HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
        }
        // Interceptors run in the order they are added. The logger sees each request before the
        // headers below are set, and at BODY level (beta and dev builds only) it logs full bodies.
        return OkHttpClient.Builder()
            .addInterceptor(interceptor)
            .addInterceptor { chain ->
                val builder = chain.request().newBuilder()
                // header() replaces any existing value instead of appending, so each request
                // carries exactly one Content-Type and one Authorization header.
                builder.header("Content-Type", "application/json")
                builder.header("Authorization", buildAuthorizationHeader())
                chain.proceed(builder.build())
            }
            .connectTimeout(40, TimeUnit.SECONDS)
            .readTimeout(40, TimeUnit.SECONDS)
            .writeTimeout(40, TimeUnit.SECONDS)
            .build()
    }
}
