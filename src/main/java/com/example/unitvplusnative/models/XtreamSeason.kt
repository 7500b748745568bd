package com.example.unitvplusnative.models

import com.google.gson.annotations.SerializedName

/**
 * One entry of get_series_info "seasons", in the server's field order; season_number is the key of
 * that season's episodes.
 */
data class XtreamSeason(
    @SerializedName("air_date") val airDate: String?,
    @SerializedName("episode_count") val episodeCount: String?,
    val id: String?,
    val name: String?,
    val overview: String?,
    @SerializedName("season_number") val seasonNumber: Int?,
    @SerializedName("vote_average") val voteAverage: String?,
    val cover: String?,
    @SerializedName("cover_big") val coverBig: String?
)
