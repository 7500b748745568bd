/*
 * Adapts an entry-based span rule to the grid's index-based call, running it on the entry at that
 * index with the grid's span scope as receiver.
 */
package com.example.unitvplusnative.ui.history

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.example.unitvplusnative.models.HistoryItem

class HistoryItemSpan(
    private val span: LazyGridItemSpanScope.(HistoryItem) -> GridItemSpan,
    private val items: List<HistoryItem>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}
