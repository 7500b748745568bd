package com.example.unitvplusnative.ui.vod

import com.example.unitvplusnative.models.XtreamSeason

/** Default content type of the row: none (the index is still checked against the list). */
class SeriesDetailSeasonNoContentType(
    private val seasons: List<XtreamSeason>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The lookup is kept for its bounds check alone; the value is dropped.
        seasons[index]
        return null
    }
}
