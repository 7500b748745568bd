package com.example.unitvplusnative.models

import com.google.gson.annotations.SerializedName

/**
 * The "info" block of an episode: only its images are read.
 */
data class XtreamEpisodeInfo(
    @SerializedName("movie_image") val movieImage: String?,
    val image: String?,
    val cover: String?
)
