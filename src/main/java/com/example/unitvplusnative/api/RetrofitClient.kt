package com.example.unitvplusnative.api

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The Retrofit services: the panel API (host of UpdateChecker's BASE_URL) and the public radio,
 * weather and IP services. Login may hand other radio and weather bases through updateApiUrls.
 */
object RetrofitClient {
    /**
     * Every service shares this one client, and with it the 15 s connect and 30 s read limits.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    // Retrofit needs a base URL ending with a slash for the relative paths to resolve under it.
    private fun retrofit(baseUrl: String): Retrofit = Retrofit.Builder()
        .baseUrl(baseUrl.removeSuffix("/") + "/")
        .client(okHttpClient)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    val authApi: AuthApi = retrofit("https://app.streamhub.example/api/").create(AuthApi::class.java)
    val ipApi: IpApi = retrofit("http://ip-api.com/").create(IpApi::class.java)
    val openMeteoGeocodingApi: OpenMeteoGeocodingApi =
        retrofit("https://geocoding-api.open-meteo.com/").create(OpenMeteoGeocodingApi::class.java)

    /**
     * Volatile so a swap by updateApiUrls is seen at once on other threads; a caller holding the
     * old instance keeps using the old base.
     */
    @Volatile var radioBrowserApi: RadioBrowserApi = retrofit("https://de1.api.radio-browser.info/").create(RadioBrowserApi::class.java)
        private set
    @Volatile var openMeteoApi: OpenMeteoApi = retrofit("https://api.open-meteo.com/").create(OpenMeteoApi::class.java)
        private set

    /** Blank or null keeps the current base. */
    fun updateApiUrls(radioUrl: String?, weatherUrl: String?) {
        if (!radioUrl.isNullOrBlank()) radioBrowserApi = retrofit(radioUrl).create(RadioBrowserApi::class.java)
        if (!weatherUrl.isNullOrBlank()) openMeteoApi = retrofit(weatherUrl).create(OpenMeteoApi::class.java)
    }
}
