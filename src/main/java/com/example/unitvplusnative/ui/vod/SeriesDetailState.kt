/*
 * Immutable UI snapshot for the series detail screen, replaced wholesale by the view model's copy
 * calls.
 */
package com.example.unitvplusnative.ui.vod

import com.example.unitvplusnative.models.VodItem
import com.example.unitvplusnative.models.XtreamSeriesInfoResponse

data class SeriesDetailState(
    val isLoading: Boolean = false,
    val seriesItem: VodItem? = null,
    val infoResponse: XtreamSeriesInfoResponse? = null,
    val selectedSeasonNum: Int? = null,
    val isFavorite: Boolean = false,
    val error: String? = null
)
