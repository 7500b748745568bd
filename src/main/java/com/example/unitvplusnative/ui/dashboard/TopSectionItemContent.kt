/*
 * Renders a lazy list item by looking up items[index] and drawing a NumberedCard with its rank and
 * a click handler.
 */
package com.example.unitvplusnative.ui.dashboard

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.example.unitvplusnative.models.VodItem

class TopSectionItemContent(
    private val items: List<VodItem>,
    private val onItemClick: (VodItem) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Ranking positions shown on the cards start at 1
        val number = index + 1
        // The lambda is keyed on the callback and the item, so the same instance is reused across
        // recompositions until either changes.
        val itemClick = remember(onItemClick, item) { { onItemClick(item) } }
        NumberedCard(number, item, itemClick)
    }
}
