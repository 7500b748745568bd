/*
 * Renders one radio station grid cell: it casts the item at the given index to a station, compares
 * its id with the current station's, and reads buffering from the shared state only for that
 * match, then draws the card with a remembered click handler.
 */
package com.example.unitvplusnative.ui.radio

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import com.example.unitvplusnative.models.RadioStation

/**
 * Grid item content: renders one station card, marking the current station and its buffering state.
 */
class RadioStationItemContent(
    private val items: List<Any?>,
    private val currentStation: RadioStation?,
    private val viewModel: RadioViewModel,
    private val stateDelegate: State<RadioState>
) : @Composable (LazyGridItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyGridItemScope,
        index: Int
    ) {
        // The index must be in range, and a non-RadioStation item throws ClassCastException.
        val station = items[index] as RadioStation
        val isCurrent = currentStation?.id == station.id
        val isBuffering = isCurrent && stateDelegate.value.isBuffering
        val onClick =
            androidx.compose.runtime.remember(viewModel, station) {
                RadioStationClick(
                    viewModel,
                    station
                )
            }
        RadioStationCard(
            station,
            isCurrent,
            isBuffering,
            onClick
        )
    }
}
