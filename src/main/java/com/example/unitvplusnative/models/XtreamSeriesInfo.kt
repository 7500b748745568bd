package com.example.unitvplusnative.models

import com.google.gson.annotations.SerializedName

/**
 * The "info" block of get_series_info; rating stays raw text, rating_5based is a number.
 */
data class XtreamSeriesInfo(
    val name: String?,
    val cover: String?,
    val plot: String?,
    val cast: String?,
    val director: String?,
    val genre: String?,
    @SerializedName("releaseDate", alternate = ["release_date", "releasedate"]) val releaseDate: String?,
    val rating: String?,
    @SerializedName("rating_5based") val rating5Based: Double?,
    @SerializedName("backdrop_path") val backdropPath: List<String>?
)
