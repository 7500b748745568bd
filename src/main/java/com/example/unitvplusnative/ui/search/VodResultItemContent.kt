/*
 * Draws one cell of a lazy grid of movie search results. Given an index, it takes that VodItem and
 * shows it as a VodCard inside a fixed-height box, with a click handler remembered for each
 * callback-and-item pair. It reads the search state during composition to decide whether its first
 * cell takes the shared focus requester.
 */
package com.example.unitvplusnative.ui.search

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp

import com.example.unitvplusnative.models.VodItem
import com.example.unitvplusnative.ui.components.VodCard

class VodResultItemContent(
    private val items: List<VodItem>,
    private val gridFocusRequester: FocusRequester,
    private val onVodItemClick: (VodItem) -> Unit,
    private val state: State<SearchState>,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyGridItemScope,
        index: Int,
    ) {
        // An index outside items throws, so the grid's count must match this list.
        val item: VodItem = items[index]
        // The fixed height of each movie cell.
        Box(modifier = Modifier.height(210.dp)) {
            VodCard(
                item = item,
                // The first movie takes the grid's initial focus only when no live results precede it.
                modifier = if (index == 0 && state.value.liveResults.isEmpty()) {
                    Modifier.focusRequester(gridFocusRequester)
                } else {
                    Modifier
                },
                onClick = remember(onVodItemClick, item) {
                    // A new VodResultClick is built only when the callback or the item changes.
                    VodResultClick(onVodItemClick, item)
                },
            )
        }
    }
}
