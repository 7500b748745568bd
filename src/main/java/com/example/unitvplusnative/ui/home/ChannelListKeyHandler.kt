/*
 * Key handler for the channel list: on key down, DPAD_LEFT heads for the categories panel and
 * DPAD_RIGHT for the EPG panel, both consuming the event; any other key or key up returns false.
 */
package com.example.unitvplusnative.ui.home

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.type

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class ChannelListKeyHandler(
    private val coroutineScope: CoroutineScope,
    private val isCategoriesVisible: androidx.compose.runtime.MutableState<Boolean>,
    private val categoriesFocusRequester: FocusRequester,
    private val isEpgVisible: androidx.compose.runtime.MutableState<Boolean>,
    private val epgFocusRequester: FocusRequester
) : (androidx.compose.ui.input.key.KeyEvent) -> Boolean {
    override fun invoke(keyEvent: androidx.compose.ui.input.key.KeyEvent): Boolean {
        if (keyEvent.type == androidx.compose.ui.input.key.KeyEventType.KeyDown) {
            if (keyEvent.nativeKeyEvent.keyCode == android.view.KeyEvent.KEYCODE_DPAD_LEFT) {
                // A LEFT press while categories are hidden only reveals them; focus moves there on
                // a later LEFT press.
                if (!isCategoriesVisible.value) {
                    isCategoriesVisible.value = true
                    return true
                }
                // Retry focus up to five times with increasing delays
                coroutineScope.launch { repeat(5) { i -> delay((i + 1) * 60L); try { categoriesFocusRequester.requestFocus(); return@launch } catch (_: Exception) {} } }
                // The retries wait 60, 120, 180, 240 and 300 ms, 900 ms at most, and stop at the
                // first requestFocus that does not throw; the key is consumed before any retry
                // runs.
                return true
            }
            if (keyEvent.nativeKeyEvent.keyCode == android.view.KeyEvent.KEYCODE_DPAD_RIGHT) {
                // Unlike LEFT, a single RIGHT press both reveals the EPG panel and starts the
                // focus retries.
                if (!isEpgVisible.value) {
                    isEpgVisible.value = true
                }
                // Retry focus up to five times with increasing delays
                coroutineScope.launch { repeat(5) { i -> delay((i + 1) * 60L); try { epgFocusRequester.requestFocus(); return@launch } catch (_: Exception) {} } }
                return true
            }
        }
        return false
    }

}
