package com.example.unitvplusnative.ui.radio

import com.example.unitvplusnative.models.RadioStation

/**
 * Click handler of one station card: plays that station.
 */
class RadioStationClick(
    private val viewModel: RadioViewModel,
    private val station: RadioStation,
) : () -> Unit {
    /**
     * Runs on every tap, including a tap on the station already playing.
     */
    override fun invoke() {
        viewModel.playStation(station)
    }
}
