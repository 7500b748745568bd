package com.example.unitvplusnative.ui.weather

import com.example.unitvplusnative.models.WeatherLocation

/**
 * Click handler of a saved-location chip: selects that place and loads its forecast.
 */
internal class SavedLocationChipClick(
    private val viewModel: WeatherViewModel,
    private val loc: WeatherLocation
) : () -> Unit {

    override fun invoke() {
        // This runs on every press, even when loc is already the selected place.
        viewModel.selectLocationAndFetchWeather(loc)
    }
}
