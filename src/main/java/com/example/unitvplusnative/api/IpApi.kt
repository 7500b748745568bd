package com.example.unitvplusnative.api

import retrofit2.http.GET

/**
 * ip-api.com: the approximate place of the caller's IP address.
 */
interface IpApi {
    /**
     * Relative to the ip-api base; with no query it locates the caller's own address.
     */
    @GET("json/")
    suspend fun getIpLocation(): IpApiResponse
}

/**
 * status is "success" when lat and lon are set.
 */
data class IpApiResponse(
    val status: String?,
    val lat: Float?,
    val lon: Float?,
    val city: String?,
    val regionName: String?,
    val country: String?
)
