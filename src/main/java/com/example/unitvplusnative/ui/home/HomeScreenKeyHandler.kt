/*
 * Top-level key handler for the home screen: it records the time of each key down, passes every
 * key on while the drawer, OSD or EPG is open, and otherwise maps the d-pad to channel zapping and
 * opening the drawer.
 */
package com.example.unitvplusnative.ui.home

import androidx.compose.ui.input.key.type

internal class HomeScreenKeyHandler(
    private val viewModel: HomeViewModel,
    private val lastInteractionTime: androidx.compose.runtime.MutableState<Long>,
    private val isDrawerVisible: androidx.compose.runtime.MutableState<Boolean>,
    private val isOsdVisible: androidx.compose.runtime.MutableState<Boolean>,
    private val isEpgVisible: androidx.compose.runtime.MutableState<Boolean>
) : (androidx.compose.ui.input.key.KeyEvent) -> Boolean {
    override fun invoke(keyEvent: androidx.compose.ui.input.key.KeyEvent): Boolean {
        if (keyEvent.type == androidx.compose.ui.input.key.KeyEventType.KeyDown || keyEvent.type == androidx.compose.ui.input.key.KeyEventType.KeyUp) {
            // Only key down refreshes lastInteractionTime; key up, which triggers the actions
            // below, does not.
            if (keyEvent.type == androidx.compose.ui.input.key.KeyEventType.KeyDown) lastInteractionTime.value = System.currentTimeMillis()
            
            // With any of the three panels open, every key returns false so the panel can handle
            // it; the empty drawer branch changes nothing.
            if (isDrawerVisible.value || isOsdVisible.value || isEpgVisible.value) {
                if (isDrawerVisible.value) {
                    // Let the LazyList or Column handle navigation natively
                }
                return false
            }
            
            when (keyEvent.nativeKeyEvent.keyCode) {
                // UP and DOWN consume both key down and key up but zap only on key up, so one
                // press changes channel once even when held and repeating.
                android.view.KeyEvent.KEYCODE_DPAD_UP -> { 
                    if (keyEvent.type == androidx.compose.ui.input.key.KeyEventType.KeyUp) {
                        viewModel.zapPrevious()
                    }
                    return true 
                }
                android.view.KeyEvent.KEYCODE_DPAD_DOWN -> { 
                    if (keyEvent.type == androidx.compose.ui.input.key.KeyEventType.KeyUp) {
                        viewModel.zapNext()
                    }
                    return true 
                }
                // LEFT and RIGHT are consumed with no action while no panel is open.
                android.view.KeyEvent.KEYCODE_DPAD_LEFT -> { return true }
                android.view.KeyEvent.KEYCODE_DPAD_RIGHT -> { return true }
                // Centre or Enter opens the drawer on key up; its key down is consumed as well, so
                // nothing else reacts to that press.
                android.view.KeyEvent.KEYCODE_DPAD_CENTER, android.view.KeyEvent.KEYCODE_ENTER -> { if (keyEvent.type == androidx.compose.ui.input.key.KeyEventType.KeyUp) isDrawerVisible.value = true; return true }
                else -> return false
            }
        }
        return false
    }
}
