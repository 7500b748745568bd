/*
 * Retrofit declarations for the channel catalogue: paged channel lists, a per-channel stream URL
 * and EPG, and the category list. Paths resolve against the base URL of whichever Retrofit
 * instance creates this interface.
 */
package com.example.unitvplusnative.api

import com.example.unitvplusnative.models.Channel
import com.example.unitvplusnative.models.ChannelCategory
import com.example.unitvplusnative.models.EpgProgram
import com.example.unitvplusnative.models.PaginatedResponse
import com.example.unitvplusnative.models.StreamUrlResponse
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface ChannelsApi {
    /**
     * With no arguments this asks for page 1 with up to 5000 channels in one request.
     */
    @GET("channels")
    suspend fun getAllChannels(@Query("page") page: Int = 1, @Query("limit") limit: Int = 5000): PaginatedResponse<Channel>

    /**
     * Uses the same endpoint filtered by categoryId, with a smaller default page size of 50.
     */
    @GET("channels")
    suspend fun getByCategory(
        @Query("categoryId") categoryId: String,
        @Query("page") page: Int = 1,
        @Query("limit") limit: Int = 50
    ): PaginatedResponse<Channel>

    @GET("channels/{id}/stream")
    suspend fun getStreamUrl(@Path("id") channelId: String): StreamUrlResponse

    @GET("channels/categories")
    suspend fun getCategories(): List<ChannelCategory>
    
    @GET("channels/{id}/epg")
    suspend fun getEpg(@Path("id") channelId: String): List<com.example.unitvplusnative.models.EpgProgram>
}
