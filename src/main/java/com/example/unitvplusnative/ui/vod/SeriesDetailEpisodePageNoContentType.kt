package com.example.unitvplusnative.ui.vod

import com.example.unitvplusnative.models.XtreamEpisode

/** Default content type of the row: none (the index is still checked against the list). */
class SeriesDetailEpisodePageNoContentType(
    private val chunks: List<List<XtreamEpisode>>
) : (Int) -> Any? {
    /**
     * The index is checked against chunks, throwing when out of range; the type stays null.
     */
    override fun invoke(index: Int): Any? {
        chunks[index]
        return null
    }
}
