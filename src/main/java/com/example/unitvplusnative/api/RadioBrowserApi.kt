package com.example.unitvplusnative.api

import com.google.gson.annotations.SerializedName
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * radio-browser.info: the stations of one country, as many as limit.
 */
interface RadioBrowserApi {
    /**
     * The country is fixed in the path, so only limit varies; the answer is a bare JSON array, not
     * a wrapper object.
     */
    @GET("json/stations/bycountry/brazil")
    suspend fun getBrazilStations(@Query("limit") limit: Int): List<RadioBrowserStation>
}

/**
 * One station as radio-browser sends it; url_resolved is the playable stream, state the region.
 */
data class RadioBrowserStation(
    @SerializedName("stationuuid") val stationUuid: String,
    val name: String,
    @SerializedName("url_resolved") val urlResolved: String?,
    val tags: String?,
    val state: String?,
    val favicon: String?,
    @SerializedName("countrycode") val countryCode: String?
)
