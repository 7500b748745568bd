package com.example.unitvplusnative.ui.weather

import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester
import com.example.unitvplusnative.models.WeatherLocation

/**
 * Focus rules for one forecast row: the first row goes up to the saved cities (or to "Minha
 * Localização" when there are none), the last one stops, and right leads to the save button, which
 * only a searched or default place (not the detected one) has.
 */
internal class ForecastRowFocusRules(
    private val index: Int,
    private val savedLocationsFocusRequester: FocusRequester,
    private val currentLocFocusRequester: FocusRequester,
    private val loc: WeatherLocation,
    private val saveCityButtonFocusRequester: FocusRequester,
    private val stateDelegate: State<WeatherState>
) : (FocusProperties) -> Unit {

    override fun invoke(focusProperties: FocusProperties) {
        if (index == 0) {
            // This reads the live saved list, so adding or removing chips is seen without
            // rebuilding these rules.
            focusProperties.up = if (stateDelegate.value.savedLocations.isNotEmpty()) savedLocationsFocusRequester else currentLocFocusRequester
        }
        if (index == stateDelegate.value.dailyForecast.size - 1) {
            // Cancel keeps focus on the last row instead of letting it leave the list downward.
            focusProperties.down = FocusRequester.Cancel
        }
        // The list is the leftmost column, so left is blocked on every row.
        focusProperties.left = FocusRequester.Cancel
        if (!loc.isDeviceLocation) {
            focusProperties.right = saveCityButtonFocusRequester
        }
    }
}
