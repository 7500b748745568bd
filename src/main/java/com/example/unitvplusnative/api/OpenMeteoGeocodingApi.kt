package com.example.unitvplusnative.api

import com.google.gson.annotations.SerializedName
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * open-meteo.com geocoding: places whose name matches the query.
 */
interface OpenMeteoGeocodingApi {
    /**
     * Returns at most count matches, with names in Portuguese by default; format stays json for
     * the Gson converter.
     */
    @GET("v1/search")
    suspend fun searchLocation(
        @Query("name") query: String,
        @Query("count") count: Int = 10,
        @Query("language") language: String = "pt",
        @Query("format") format: String = "json"
    ): GeocodingResponse
}

/**
 * results is absent when nothing matches.
 */
data class GeocodingResponse(val results: List<GeocodingResult>?)

/**
 * admin1 is the state or province.
 */
data class GeocodingResult(
    val id: Long,
    val name: String,
    val latitude: Float,
    val longitude: Float,
    val country: String?,
    @SerializedName("admin1") val state: String?
)
