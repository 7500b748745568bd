/*
 * Renders one series result in a lazy grid as a VodCard inside a 210dp-tall box and reports clicks
 * with that series. The item is read from items by index and cast to VodItem, so the list must
 * hold VodItem entries at every rendered position. The search state is read during composition to
 * decide whether this card carries the grid's focus requester.
 */
package com.example.unitvplusnative.ui.search

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import com.example.unitvplusnative.models.VodItem
import com.example.unitvplusnative.ui.components.VodCard

class SeriesResultItemContent(
    private val items: List<*>,
    private val gridFocusRequester: FocusRequester,
    private val onSeriesItemClick: (VodItem) -> Unit,
    private val state: State<SearchState>,
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyGridItemScope,
        index: Int,
    ) {
        // Any entry that is not a VodItem throws ClassCastException here.
        val series = items[index] as VodItem
        // With propagateMinConstraints false the card gets a minimum of zero and a maximum of
        // 210dp, so it is not forced to fill the box.
        Box(modifier = Modifier.height(210.dp), propagateMinConstraints = false) {
            VodCard(
                item = series,
                // The first series takes grid focus only when there are no live or VOD results above it
                modifier = if (index == 0 && state.value.liveResults.isEmpty() && state.value.vodResults.isEmpty()) Modifier.focusRequester(gridFocusRequester) else Modifier,
                onClick = { onSeriesItemClick(series) },
            )
        }
    }
}
