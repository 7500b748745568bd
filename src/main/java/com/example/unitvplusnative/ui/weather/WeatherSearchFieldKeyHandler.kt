/*
 * Handles key events in the weather search field so that pressing D-pad down moves focus to the
 * first search result.
 */
package com.example.unitvplusnative.ui.weather

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.nativeKeyCode
import androidx.compose.ui.input.key.type

internal class WeatherSearchFieldKeyHandler(
    private val state: WeatherState,
    private val firstResultFocusRequester: FocusRequester
) : (KeyEvent) -> Boolean {

    override fun invoke(keyEvent: KeyEvent): Boolean {
        if (keyEvent.type == KeyEventType.KeyDown &&
            keyEvent.key.nativeKeyCode == android.view.KeyEvent.KEYCODE_DPAD_DOWN) {
            // With no results, down returns false and the event continues to normal focus
            // handling.
            if (state.searchResults.isNotEmpty()) {
                // requestFocus can throw when the requester is not attached to a composed node;
                // the exception is swallowed and the key is still reported as consumed.
                try {
                    firstResultFocusRequester.requestFocus()
                } catch (e: Exception) {
                    // ignore if no focus requester
                }
                return true
            }
        }
        return false
    }
}
