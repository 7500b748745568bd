package com.example.unitvplusnative.ui.vod

import com.example.unitvplusnative.models.XtreamEpisode

/** Default content type of the row: none (the index is still checked against the list). */
class SeriesDetailEpisodeNoContentType(
    private val visibleEpisodes: List<XtreamEpisode>
) : (Int) -> Any? {
    /**
     * Reading the element throws on an index past the list before null is returned.
     */
    override fun invoke(index: Int): Any? {
        visibleEpisodes[index]
        return null
    }
}
