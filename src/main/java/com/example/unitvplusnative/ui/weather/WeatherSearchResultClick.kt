/*
 * Binds one location to the selection callback so a search result can pass it on click.
 */
package com.example.unitvplusnative.ui.weather

import com.example.unitvplusnative.models.WeatherLocation

internal class WeatherSearchResultClick(
    private val onSelectLocation: (WeatherLocation) -> Unit,
    private val loc: WeatherLocation
) : () -> Unit {

    override fun invoke() {
        onSelectLocation(loc)
    }
}
