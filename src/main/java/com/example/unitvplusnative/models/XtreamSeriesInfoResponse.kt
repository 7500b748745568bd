package com.example.unitvplusnative.models

/**
 * Answer of get_series_info: the series info, its seasons, and its episodes keyed by season number
 * as text ("1", "2", …).
 */
data class XtreamSeriesInfoResponse(
    val info: XtreamSeriesInfo?,
    val seasons: List<XtreamSeason>?,
    val episodes: Map<String, List<XtreamEpisode>>?
)
