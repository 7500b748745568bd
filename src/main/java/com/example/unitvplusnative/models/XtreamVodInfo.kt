package com.example.unitvplusnative.models

import com.google.gson.annotations.SerializedName

/**
 * The "info" block of get_vod_info; duration is the "hh:mm:ss" text, duration_secs the seconds.
 */
data class XtreamVodInfo(
    val name: String?,
    val plot: String?,
    val description: String?,
    val director: String?,
    val cast: String?,
    val actors: String?,
    @SerializedName("duration") val durationStr: String?,
    @SerializedName("duration_secs") val durationSecs: Int?,
    @SerializedName("backdrop_path") val backdropPath: List<String>?,
    val rating: String?,
    @SerializedName("releasedate", alternate = ["releaseDate", "release_date"]) val releaseDate: String?,
    val genre: String?
)
