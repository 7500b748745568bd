/*
 * Immutable snapshot of the dashboard's content; a default instance starts in loading state with
 * empty lists and no error.
 */
package com.example.unitvplusnative.ui.dashboard

import com.example.unitvplusnative.models.VodItem

data class DashboardState(
    val isLoading: Boolean = true,
    val featured: List<VodItem> = emptyList(),
    val trending: List<VodItem> = emptyList(),
    val recent: List<VodItem> = emptyList(),
    val error: String? = null
)
