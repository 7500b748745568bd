/*
 * Holds a login reply as read by Gson, where SerializedName maps snake_case JSON keys such as
 * iptv_user and api_radio_url onto camelCase properties.
 */
package com.example.unitvplusnative.models

import com.google.gson.annotations.SerializedName

/**
 * Every field except status is declared nullable, so readers must handle absent values.
 */
data class LoginResponse(
    val status: Boolean,
    val message: String?,
    val dns: String?,
    @SerializedName("iptv_user") val iptvUser: String?,
    @SerializedName("iptv_pass") val iptvPass: String?,
    val expiry: String?,
    @SerializedName("api_karaoke_url") val apiKaraokeUrl: String?,
    @SerializedName("api_radio_url") val apiRadioUrl: String?,
    @SerializedName("api_weather_url") val apiWeatherUrl: String?,
    @SerializedName("api_games_url") val apiGamesUrl: String?
)
