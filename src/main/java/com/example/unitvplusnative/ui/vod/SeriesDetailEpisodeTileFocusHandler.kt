package com.example.unitvplusnative.ui.vod

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Keeps an episode tile's focus flag and, on focus, scrolls the row to leave one tile before it. */
class SeriesDetailEpisodeTileFocusHandler(
    private val isFocused: MutableState<Boolean>,
    private val coroutineScope: CoroutineScope,
    private val episodesListState: LazyListState,
    private val index: Int
) : (FocusState) -> Unit {
    override fun invoke(focusState: FocusState) {
        // The flag is written on every change, not only on gaining focus, so the tile dims again
        // when focus leaves.
        isFocused.value = focusState.isFocused
        if (focusState.isFocused) {
            // Index 0 scrolls to 0, and later tiles keep one tile before them.
            coroutineScope.launch { episodesListState.animateScrollToItem(maxOf(0, index - 1)) }
        }
    }
}
