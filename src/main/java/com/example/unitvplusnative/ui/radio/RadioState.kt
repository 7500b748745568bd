/*
 * Holds one immutable snapshot of the radio screen: categories, stations, the selected and playing
 * entries, playback and loading flags, and an optional error.
 */
package com.example.unitvplusnative.ui.radio

import com.example.unitvplusnative.models.RadioCategory
import com.example.unitvplusnative.models.RadioStation

/**
 * Every field has a default, so RadioState() gives an empty, idle state.
 */
data class RadioState(
    val categories: List<RadioCategory> = emptyList(),
    val selectedCategory: RadioCategory? = null,
    val stations: List<RadioStation> = emptyList(),
    val currentPlayingStation: RadioStation? = null,
    val isPlaying: Boolean = false,
    val isBuffering: Boolean = false,
    val isLoading: Boolean = false,
    val error: String? = null
)
