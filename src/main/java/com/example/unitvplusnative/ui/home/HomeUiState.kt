/*
 * Models the home screen's state as exactly one of loading, an error with a message, or loaded
 * content.
 */
package com.example.unitvplusnative.ui.home

import com.example.unitvplusnative.models.Channel
import com.example.unitvplusnative.models.ChannelCategory
import com.example.unitvplusnative.models.EpgProgram

sealed class HomeUiState {
    object Loading : HomeUiState()
    data class Error(val message: String) : HomeUiState()
    /**
     * Only categories, currentCategory and channels are required; selection and stream URL default
     * to null, the guide maps and favorites to empty, and isEpgLoaded to false.
     */
    data class Content(
        val categories: List<ChannelCategory>,
        val currentCategory: ChannelCategory,
        val channels: List<Channel>,
        val selectedChannel: Channel? = null,
        val streamUrl: String? = null,
        val epgMap: Map<String, String> = emptyMap(),
        val epgPrograms: List<com.example.unitvplusnative.models.EpgProgram> = emptyList(),
        val fullEpgMap: Map<String, List<com.example.unitvplusnative.models.EpgProgram>> = emptyMap(),
        val favoriteChannelIds: Set<String> = emptySet(),
        val isEpgLoaded: Boolean = false
    ) : HomeUiState()
}
