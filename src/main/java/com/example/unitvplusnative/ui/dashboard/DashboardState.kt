package com.example.unitvplusnative.ui.dashboard

import com.example.unitvplusnative.models.VodItem

data class DashboardState(
    val isLoading: Boolean = true,
    val heroItems: List<VodItem> = emptyList(),
    val topMovies: List<VodItem> = emptyList(),
    val topSeries: List<VodItem> = emptyList(),
    val error: String? = null
)
