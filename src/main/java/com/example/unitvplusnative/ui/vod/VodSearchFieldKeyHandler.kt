/*
 * Moves focus from the VOD search field up to the active tab. On a key-down of the up arrow it
 * requests focus on activeTabFocusRequester and returns true to consume the event. Any other key,
 * any key-up, or a focus request that throws returns false, so the event goes on to other
 * handlers.
 */
package com.example.unitvplusnative.ui.vod

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class VodSearchFieldKeyHandler(private val activeTabFocusRequester: FocusRequester) : Function1<KeyEvent, Boolean> {
    override fun invoke(keyEvent: KeyEvent): Boolean {
        val type = keyEvent.type
        if (type == KeyEventType.KeyDown)
        {
            val key = keyEvent.key
            if (key == Key.DirectionUp)
            {
                try {
                    activeTabFocusRequester.requestFocus()
                    return true
                }
                catch (e: Exception) {
                    return false
                }
            }
            else
            {
                return false
            }
        }
        else
        {
            return false
        }
    }
}
