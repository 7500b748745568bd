package com.example.unitvplusnative.models

import com.google.gson.annotations.SerializedName

/**
 * One film of get_vod_streams; rating and rating_5based stay raw text for parseRating.
 */
data class XtreamVodStream(
    @SerializedName("stream_id") val streamId: String?,
    val name: String?,
    @SerializedName("stream_icon") val streamIcon: String?,
    val rating: String?,
    @SerializedName("rating_5based") val rating5Based: String?,
    @SerializedName("container_extension") val containerExtension: String?,
    @SerializedName("category_id") val categoryId: String?
)
