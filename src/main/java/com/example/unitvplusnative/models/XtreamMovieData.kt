package com.example.unitvplusnative.models

import com.google.gson.annotations.SerializedName

/**
 * The "movie_data" block of get_vod_info: the stream id and file extension that build the film's URL.
 */
data class XtreamMovieData(
    @SerializedName("stream_id") val streamId: String?,
    @SerializedName("container_extension") val containerExtension: String?,
    @SerializedName("category_id") val categoryId: String?
)
