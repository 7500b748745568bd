/*
 * Holds an immutable snapshot of the explore screen: every list starts empty, loading starts true,
 * and there is no error.
 */
package com.example.unitvplusnative.ui.explore

import com.example.unitvplusnative.models.VodItem

data class ExploreState(
    val heroMovies: List<VodItem> = emptyList(),
    val recentSeries: List<VodItem> = emptyList(),
    val recommendations: List<VodItem> = emptyList(),
    val lancamentosMovies: List<VodItem> = emptyList(),
    val isLoading: Boolean = true,
    val error: String? = null,
)
