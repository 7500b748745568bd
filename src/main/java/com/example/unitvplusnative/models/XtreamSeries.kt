package com.example.unitvplusnative.models

import com.google.gson.annotations.SerializedName

/**
 * One series of get_series; genre and cast are comma-separated text, backdrop_path a list of URLs.
 */
data class XtreamSeries(
    @SerializedName("series_id") val seriesId: String?,
    val name: String?,
    val cover: String?,
    @SerializedName("backdrop_path") val backdropPath: List<String>?,
    val rating: String?,
    @SerializedName("rating_5based") val rating5Based: String?,
    @SerializedName("releaseDate", alternate = ["release_date", "releasedate"]) val releaseDate: String?,
    val genre: String?,
    val cast: String?,
    val plot: String?,
    val director: String?,
    @SerializedName("category_id") val categoryId: String?
)
