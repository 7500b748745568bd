/*
 * On key down, DPAD_LEFT closes the EPG panel and returns focus to the drawer, consuming the
 * event; other keys pass through.
 */
package com.example.unitvplusnative.ui.home

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.type

internal class EpgKeyHandler(
    private val drawerFocusRequester: FocusRequester,
    private val isEpgVisible: androidx.compose.runtime.MutableState<Boolean>
) : (androidx.compose.ui.input.key.KeyEvent) -> Boolean {
    override fun invoke(keyEvent: androidx.compose.ui.input.key.KeyEvent): Boolean {
        if (keyEvent.type == androidx.compose.ui.input.key.KeyEventType.KeyDown) {
            if (keyEvent.nativeKeyEvent.keyCode == android.view.KeyEvent.KEYCODE_DPAD_LEFT) {
                // The panel is hidden before requestFocus, so if focusing throws it stays hidden
                // and the event falls through to return false.
                try { isEpgVisible.value = false; drawerFocusRequester.requestFocus(); return true } catch (_: Exception) {}
            }
        }
        return false
    }

}
