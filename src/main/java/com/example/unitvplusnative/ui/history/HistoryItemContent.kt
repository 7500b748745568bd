/*
 * Draws one watch-history grid cell: the entry at the grid index is turned into a VodItem and sent
 * to the movie or series callback when its HistoryCard is clicked. The handler is remembered per
 * entry and callbacks, so it is rebuilt only when one of them changes.
 */
package com.example.unitvplusnative.ui.history

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.example.unitvplusnative.models.HistoryItem
import com.example.unitvplusnative.models.VodItem

class HistoryItemContent(
    private val items: List<HistoryItem>,
    private val onVodItemClick: (VodItem) -> Unit,
    private val onSeriesItemClick: (VodItem) -> Unit,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyGridItemScope, index: Int) {
        val item = items[index]
        // Opens a history entry as a movie or as a series, depending on its type
        val onClick = remember(item, onVodItemClick, onSeriesItemClick) {
            {
                val vodItem = com.example.unitvplusnative.models.VodItem(
                    id = item.id,
                    title = item.title,
                    poster = item.poster,
                    streamUrl = item.streamUrl
                )
                // Only the exact string "movie" goes to onVodItemClick; any other type, including
                // a differently cased one, opens as a series.
                if (item.type == "movie") {
                    onVodItemClick(vodItem)
                } else {
                    onSeriesItemClick(vodItem)
                }
            }
        }
        HistoryCard(item, onClick)
    }
}
