package com.example.unitvplusnative.models

import com.google.gson.annotations.SerializedName

/**
 * Answer of get_vod_info: the film's details ("info") and its stream data ("movie_data").
 */
data class XtreamVodInfoResponse(
    val info: XtreamVodInfo?,
    @SerializedName("movie_data") val movieData: XtreamMovieData?
)
