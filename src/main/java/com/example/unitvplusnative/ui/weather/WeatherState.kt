/*
 * Describes the weather screen as one immutable value: chosen and saved places, search hits,
 * current conditions, forecast, separate loading and searching flags, and an optional error.
 */
package com.example.unitvplusnative.ui.weather

import com.example.unitvplusnative.api.OpenMeteoCurrent
import com.example.unitvplusnative.models.DailyForecastItem
import com.example.unitvplusnative.models.WeatherLocation

/**
 * Defaults give an idle, empty screen with nothing selected; a null error means no error, and
 * changing a field means making a new instance, such as with copy().
 */
data class WeatherState(
    val selectedLocation: WeatherLocation? = null,
    val savedLocations: List<WeatherLocation> = emptyList(),
    val searchResults: List<WeatherLocation> = emptyList(),
    val currentData: OpenMeteoCurrent? = null,
    val dailyForecast: List<DailyForecastItem> = emptyList(),
    val isLoading: Boolean = false,
    val isSearching: Boolean = false,
    val error: String? = null
)
