package com.example.unitvplusnative.api

import com.google.gson.annotations.SerializedName
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * open-meteo.com forecast: the current conditions and the daily forecast of one place.
 */
interface OpenMeteoApi {
    /**
     * The current and daily lists name the fields the response classes read, so a field dropped
     * here arrives null. timezone=auto makes the daily dates local to the place.
     */
    @GET("v1/forecast")
    suspend fun getForecast(
        @Query("latitude") latitude: Float,
        @Query("longitude") longitude: Float,
        @Query("current") current: String = "temperature_2m,relative_humidity_2m,apparent_temperature,weather_code,wind_speed_10m",
        @Query("daily") daily: String = "weather_code,temperature_2m_max,temperature_2m_min",
        @Query("timezone") timezone: String = "auto"
    ): OpenMeteoResponse
}

/**
 * Either block is null when the answer omits it.
 */
data class OpenMeteoResponse(val current: OpenMeteoCurrent?, val daily: OpenMeteoDaily?)

/**
 * The "current" block: temperatures in °C, humidity in %, wind in km/h.
 */
data class OpenMeteoCurrent(
    val time: String?,
    @SerializedName("temperature_2m") val temperature: Float?,
    @SerializedName("relative_humidity_2m") val humidity: Int?,
    @SerializedName("apparent_temperature") val apparentTemperature: Float?,
    @SerializedName("weather_code") val weatherCode: Int?,
    @SerializedName("wind_speed_10m") val windSpeed: Float?
)

/**
 * The "daily" block: parallel lists, one entry per day of time.
 */
data class OpenMeteoDaily(
    val time: List<String>,
    @SerializedName("weather_code") val weatherCode: List<Int>,
    @SerializedName("temperature_2m_max") val tempMax: List<Float>,
    @SerializedName("temperature_2m_min") val tempMin: List<Float>
)
