package com.example.unitvplusnative.models

import com.google.gson.annotations.SerializedName

/**
 * One live channel of get_live_streams; Gson reads a numeric stream_id into the String.
 */
data class XtreamLiveStream(
    val num: Int?,
    val name: String?,
    @SerializedName("stream_id") val streamId: String?,
    @SerializedName("stream_icon") val streamIcon: String?,
    @SerializedName("category_id") val categoryId: String?
)
