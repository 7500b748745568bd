/*
 * Handles keys while the progress bar has focus, and every event counts as activity. Up requests
 * focus on the background, and Down writes the "PLAY" tag into pendingFocusTarget. Both act only
 * on key-down. Other keys, including Left and Right, return false and are left to other handlers.
 */
package com.example.unitvplusnative.ui.components

import android.view.KeyEvent as NativeKeyEvent
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type

internal class PlayerOverlayProgressBarKeyHandler(
    private val backgroundFocusRequester: FocusRequester,
    private val userActionCount: MutableIntState,
    private val pendingFocusTarget: androidx.compose.runtime.MutableState<String?>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        userActionCount.intValue++
        when (event.nativeKeyEvent.keyCode) {
            NativeKeyEvent.KEYCODE_DPAD_UP -> {
                if (event.type == KeyEventType.KeyDown) backgroundFocusRequester.requestFocus()
                // Returning true on key-up as well keeps the release from reaching other handlers.
                return true
            }
            NativeKeyEvent.KEYCODE_DPAD_DOWN -> {
                if (event.type == KeyEventType.KeyDown) pendingFocusTarget.value = "PLAY"
                return true
            }
        }
        return false
    }
}
