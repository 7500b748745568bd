package com.example.unitvplusnative.ui.vod

import com.example.unitvplusnative.models.VodCategory
import com.example.unitvplusnative.models.VodItem

/**
 * UI state for VOD screen.
 */
data class VodState(
    val categories: List<VodCategory> = emptyList(),
    val items: List<VodItem> = emptyList(),
    val selectedCategory: String? = null,
    val isLoadingCategories: Boolean = true,
    val isLoadingItems: Boolean = false,
    val error: String? = null
)
