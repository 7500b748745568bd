/*
 * Immutable snapshot of a search: the query, matching channels, VOD and series items, plus busy
 * and ready flags.
 */
package com.example.unitvplusnative.ui.search

import com.example.unitvplusnative.models.Channel
import com.example.unitvplusnative.models.VodItem

/**
 * Series results reuse VodItem; all defaults give an empty, idle, not-ready state.
 */
data class SearchState(
    val query:         String        = "",
    val liveResults:   List<Channel> = emptyList(),
    val vodResults:    List<VodItem> = emptyList(),
    val seriesResults: List<VodItem> = emptyList(),
    val isSearching:   Boolean       = false,
    val isReady:       Boolean       = false
)
