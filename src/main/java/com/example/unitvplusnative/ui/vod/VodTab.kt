package com.example.unitvplusnative.ui.vod

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.unitvplusnative.models.VodItem
import com.example.unitvplusnative.ui.landing.ContentLandingScreen
import com.example.unitvplusnative.ui.landing.PlatformAsset

/**
 * A dashboard tab of films, series, kids or anime (type "movie", "series", "kids", "anime"): the
 * landing page, the catalogue grid that one of its tiles enters (Back returns to the landing), or
 * the grid of [platform] straight away; a chosen item opens VodDetailModal or SeriesDetailModal,
 * and on closing it the Favoritos count is recounted.
 */
@Composable
fun VodTab(
    type: String,
    platform: PlatformAsset? = null,
    activeTabFocusRequester: FocusRequester? = null,
    onFullscreenChanged: (Boolean) -> Unit = {},
    viewModel: VodViewModel = viewModel(),
) {
    // A platform opens its grid straight away, and its blank search becomes null. A new type or
    // platform resets the entry; null shows the landing page.
    var entry by remember(type, platform) {
        mutableStateOf(platform?.let { VodEntry(it.search.ifBlank { null }, it.vodType, it.initialCategoryId) })
    }
    // A type change drops any open item.
    var openItem by remember(type) { mutableStateOf<VodItem?>(null) }
    val onItemClick: (VodItem) -> Unit = { openItem = it }
    Box(modifier = Modifier.fillMaxSize()) {
        val current = entry
        if (current == null) {
            ContentLandingScreen(
                type = type,
                onEnter = { search, vodType, categoryId -> entry = VodEntry(search, vodType, categoryId) },
                onItemClick = onItemClick,
                viewModel = viewModel,
                activeTabFocusRequester = activeTabFocusRequester,
                isModalOpen = openItem != null,
            )
        } else {
            // Only composed while the grid shows, so Back from the landing page is left to outer
            // handlers.
            BackHandler { entry = null }
            VodScreen(
                type = current.vodType.ifBlank { type },
                onItemClick = onItemClick,
                initialSearch = current.search,
                initialCategoryId = current.categoryId,
                viewModel = viewModel,
                activeTabFocusRequester = activeTabFocusRequester,
            )
        }
        // The modal is composed after the grid, so its Back handlers are registered later and take
        // Back first.
        openItem?.let { item ->
            val close = { openItem = null; viewModel.invalidateFavoritesCache() }
            if (item.type == "series") {
                SeriesDetailModal(item, onClose = close, modality = type, onFullscreenChanged = onFullscreenChanged)
            } else {
                // A related film replaces openItem. Its own item.id keys a separate
                // VodDetailViewModel.
                VodDetailModal(item, onClose = close, onRelatedItemClick = onItemClick, modality = type, onFullscreenChanged = onFullscreenChanged)
            }
        }
    }
}

/** What a landing tile entered: the grid's search text, type (blank: the tab's) and first category. */
private data class VodEntry(val search: String?, val vodType: String, val categoryId: String?)
