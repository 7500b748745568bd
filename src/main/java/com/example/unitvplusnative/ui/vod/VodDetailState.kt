/*
 * Immutable detail-screen state whose defaults mean idle: nothing loaded, not a favourite, no
 * error.
 */
package com.example.unitvplusnative.ui.vod

import com.example.unitvplusnative.models.VodItem

data class VodDetailState(
    val isLoading: Boolean = false,
    val relatedMovies: List<VodItem> = emptyList(),
    val fullItem: VodItem? = null,
    val isFavorite: Boolean = false,
    val error: String? = null
)
