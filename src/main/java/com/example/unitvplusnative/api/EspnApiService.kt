/*
 * Retrofit interface for soccer scoreboards and standings by league, with a factory that builds
 * its own Gson-backed Retrofit instance. Both calls default to lang pt and region br, and a null
 * dates value leaves that query parameter out.
 */
package com.example.unitvplusnative.api

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface EspnApiService {
    @GET("apis/site/v2/sports/soccer/{league}/scoreboard")
    suspend fun getScoreboard(
        @Path("league") league: String,
        @Query("dates") dates: String? = null,
        @Query("lang") lang: String = "pt",
        @Query("region") region: String = "br"
    ): EspnScoreboardResponse

    @GET("apis/v2/sports/soccer/{league}/standings")
    suspend fun getStandings(
        @Path("league") league: String,
        @Query("lang") lang: String = "pt",
        @Query("region") region: String = "br"
    ): EspnStandingsResponse

    companion object {
        private const val DEFAULT_BASE_URL = "https://site.api.espn.com/"

        /**
         * A null or empty baseUrl falls back to the default. Otherwise a missing trailing slash is
         * added, because Retrofit rejects base URLs without one, e.g. "x/api" becomes "x/api/".
         */
        fun create(baseUrl: String? = null): EspnApiService {
            // Normaliza a URL para o Retrofit (obrigatório terminar com /)
            val finalBaseUrl = if (!baseUrl.isNullOrEmpty()) {
                if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/"
            } else {
                DEFAULT_BASE_URL
            }

            return Retrofit.Builder()
                .baseUrl(finalBaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(EspnApiService::class.java)
        }
    }
}
