package com.example.unitvplusnative.ui.weather

import androidx.compose.ui.focus.FocusProperties
import androidx.compose.ui.focus.FocusRequester

/**
 * Focus rules for one search result row; focus cannot leave sideways.
 */
internal class WeatherSearchResultFocusRules(
    private val index: Int,
    private val searchButtonInDialogFocusRequester: FocusRequester,
    private val state: WeatherState
) : (FocusProperties) -> Unit {

    /**
     * With a single result, index 0 is both first and last, so both the up and down rules apply.
     * The last-row check reads the result count when called, not when built.
     */
    override fun invoke(focusProperties: FocusProperties) {
        // No focusable to the left
        focusProperties.left = FocusRequester.Cancel

        // No focusable to the right
        focusProperties.right = FocusRequester.Cancel

        // Only the first row links upward.
        if (index == 0) {
            // Up on first item goes to Search button
            focusProperties.up = searchButtonInDialogFocusRequester
        }
        // Down on last item
        if (index == state.searchResults.size - 1) {
            // Cancel keeps focus on the last row instead of leaving the list.
            focusProperties.down = FocusRequester.Cancel
        }
    }
}
