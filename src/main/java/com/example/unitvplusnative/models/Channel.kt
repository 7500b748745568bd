/*
 * Holds one channel read by Gson, which maps the JSON keys "category" and "epg_channel_id" to
 * categoryId and epgChannelId.
 */
package com.example.unitvplusnative.models

import com.google.gson.annotations.SerializedName

data class Channel(
    val id: String,
    @SerializedName("category") val categoryId: String,
    val name: String,
    val logo: String? = null,
    val streamUrl: String? = null,
    val number: Int = 0,
    @SerializedName("epg_channel_id") val epgChannelId: String? = null
)
