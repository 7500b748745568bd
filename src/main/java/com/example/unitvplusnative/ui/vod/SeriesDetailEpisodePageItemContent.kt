/*
 * Builds the label of page chip index from 20-episode pages and sets chunkIndexState on click. The
 * chunks and the episode list must describe the same season for the range to be right.
 */
package com.example.unitvplusnative.ui.vod

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.example.unitvplusnative.models.XtreamEpisode
import kotlinx.coroutines.CoroutineScope

/** One page chip of a season's episodes ("1-20", "21-24"): selecting it shows that page. */
class SeriesDetailEpisodePageItemContent(
    private val chunks: List<List<XtreamEpisode>>,
    private val episodes: List<XtreamEpisode>,
    private val chunkIndexState: MutableState<Int>,
    private val coroutineScope: CoroutineScope,
    private val chunkListState: LazyListState
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val first = index * 20 + 1
        // The end is the page's start offset plus its size, capped at the episode count: with 24
        // episodes, page 1 gives 21 to min(24, 24), read "21-24".
        val last = minOf(index * 20 + chunks[index].size, episodes.size)
        val isSelected = chunkIndexState.value == index
        SeriesChip("$first-$last", isSelected, bold = false, index, chunkListState, coroutineScope) { chunkIndexState.value = index }
    }
}
