/*
 * Renders one related title as a fixed-width card in a lazy list, scrolls the list when a card
 * gains focus and forwards clicks with this row's item.
 */
package com.example.unitvplusnative.ui.vod

import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.unit.dp

import com.example.unitvplusnative.models.VodItem
import com.example.unitvplusnative.ui.components.VodCard

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class VodDetailRelatedItemContent(
    private val items: List<VodItem>,
    private val coroutineScope: CoroutineScope,
    private val listState: LazyListState,
    private val onRelatedItemClick: (VodItem) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val item = items[index]
        VodCard(
            item = item,
            modifier = Modifier
                .width(80.dp)
                .onFocusChanged { focusState ->
                    if (focusState.isFocused) {
                        // animateScrollToItem suspends, so it runs in the supplied scope instead
                        // of the focus callback.
                        coroutineScope.launch {
                            // Targets the card before the focused one so it stays in view: focus
                            // on index 3 scrolls to 2, and index 0 clamps to 0.
                            listState.animateScrollToItem(maxOf(0, index - 1))
                        }
                    }
                },
            onClick = { clickedItem -> onRelatedItemClick(item) }
        )
    }
}
