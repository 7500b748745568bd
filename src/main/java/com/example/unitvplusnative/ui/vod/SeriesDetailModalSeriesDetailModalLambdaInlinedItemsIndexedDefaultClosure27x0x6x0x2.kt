package com.example.unitvplusnative.ui.vod

import com.example.unitvplusnative.models.XtreamEpisode

/** Default content type of the row: none (the index is still checked against the list). */
class SeriesDetailModalSeriesDetailModalLambdaInlinedItemsIndexedDefaultClosure27x0x6x0x2(
    private val visibleEpisodes: List<XtreamEpisode>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        visibleEpisodes[index]
        return null
    }
}
