package com.example.unitvplusnative.ui.weather

import androidx.compose.runtime.State
import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

/**
 * Focus rules for one saved-location chip: up to "Minha Localização", down to the forecast list,
 * and focus stops at both ends of the row.
 */
internal class SavedLocationChipFocusRules(
    private val currentLocFocusRequester: FocusRequester,
    private val forecastListFocusRequester: FocusRequester,
    private val index: Int,
    private val stateDelegate: State<WeatherState>
) : (FocusProperties) -> Unit {

    override fun invoke(focusProperties: FocusProperties) {
        // Every chip goes up to "Minha Localização", whichever chip has focus.
        focusProperties.up = currentLocFocusRequester
        // The list holds a focus target only when there are forecast rows.
        if (stateDelegate.value.dailyForecast.isNotEmpty()) {
            focusProperties.down = forecastListFocusRequester
        }
        if (index == 0) {
            // Cancel at both ends keeps left and right presses inside the chip row.
            focusProperties.left = FocusRequester.Cancel
        }
        // This compares against the live saved count, so after a removal the new last chip blocks
        // right.
        if (index == stateDelegate.value.savedLocations.size - 1) {
            focusProperties.right = FocusRequester.Cancel
        }
    }
}
