package com.example.unitvplusnative.models

import com.google.gson.annotations.SerializedName

/**
 * One episode of get_series_info; the images may sit on the episode or in its info block.
 */
data class XtreamEpisode(
    val id: String?,
    @SerializedName("episode_num") val episodeNum: String?,
    @SerializedName("container_extension") val containerExtension: String?,
    val info: XtreamEpisodeInfo?,
    @SerializedName("movie_image") val movieImage: String?,
    val image: String?,
    val cover: String?
)
