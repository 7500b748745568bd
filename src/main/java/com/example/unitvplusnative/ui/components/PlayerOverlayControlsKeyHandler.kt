/*
 * Turns remote and keyboard keys into focus moves along a row of five player buttons, ordered
 * prev, rewind, play, fast-forward, next. The caller supplies a focus requester and a focus flag
 * for each button as shared Compose state. The handler reads the flags to find the current button
 * and asks its neighbour's requester for focus. It also bumps a shared user-action counter and, on
 * up, records a pending focus target for other code to act on.
 */
package com.example.unitvplusnative.ui.components

import android.view.KeyEvent
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type

// Handler that processes key events for player controls
internal class PlayerOverlayControlsKeyHandler(
    private val fastForwardButtonFocusRequester: FocusRequester,
    private val playButtonFocusRequester: FocusRequester,
    private val rewindButtonFocusRequester: FocusRequester,
    private val prevButtonFocusRequester: FocusRequester,
    private val nextButtonFocusRequester: FocusRequester,
    private val userActionCount: MutableIntState,
    private val pendingFocusTarget: MutableState<String?>,
    private val isNextFocused: MutableState<Boolean>,
    private val isFastForwardFocused: MutableState<Boolean>,
    private val isPlayFocused: MutableState<Boolean>,
    private val isRewindFocused: MutableState<Boolean>,
    private val isPrevFocused: MutableState<Boolean>
) : (androidx.compose.ui.input.key.KeyEvent) -> Boolean {
    /**
     * As a function type, an instance can be passed straight in as a key-event callback. The
     * native key code picks the branch, and true means the event is consumed.
     */
    override fun invoke(keyEvent: androidx.compose.ui.input.key.KeyEvent): Boolean {
        // Runs before any filtering, so key-up events and keys that end up returning false are
        // counted too.
        userActionCount.intValue++ // Считаем любое нажатие кнопок действием пользователя

        return when (keyEvent.nativeKeyEvent.keyCode) {
            // Влево / предыдущий / перемотка назад: фокус переходит на кнопку левее
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_REWIND -> {
                // Focus moves only on key-down, but the matching key-up still reaches the true
                // below and is consumed as well.
                if (keyEvent.type == androidx.compose.ui.input.key.KeyEventType.KeyDown) {
                    try {
                        // The first true flag wins, checked from the right end: with play focused,
                        // left moves focus to rewind. With prev focused or no flag set, nothing
                        // moves.
                        when {
                            isNextFocused.value -> fastForwardButtonFocusRequester.requestFocus()
                            isFastForwardFocused.value -> playButtonFocusRequester.requestFocus()
                            isPlayFocused.value -> rewindButtonFocusRequester.requestFocus()
                            isRewindFocused.value -> prevButtonFocusRequester.requestFocus()
                            else -> {}
                        }
                    } catch (e: Exception) {
                    }
                }
                // Consumed whether or not focus moved, so a left press on prev does not leave the
                // row.
                true
            }
            // Вправо / следующий / перемотка вперед: фокус переходит на кнопку правее
            KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
                if (keyEvent.type == androidx.compose.ui.input.key.KeyEventType.KeyDown) {
                    try {
                        when {
                            // Mirrors the left branch, checked from the left end. With next
                            // focused or no flag set, focus stays put.
                            isPrevFocused.value -> rewindButtonFocusRequester.requestFocus()
                            isRewindFocused.value -> playButtonFocusRequester.requestFocus()
                            isPlayFocused.value -> fastForwardButtonFocusRequester.requestFocus()
                            isFastForwardFocused.value -> nextButtonFocusRequester.requestFocus()
                            else -> {}
                        }
                    } catch (e: Exception) {
                        // Ignore focus request errors
                    }
                }
                true
            }

            // При нажатии DPAD_UP - отправляем фокус на полосу прогресса
            KeyEvent.KEYCODE_DPAD_UP -> {
                if (keyEvent.type == androidx.compose.ui.input.key.KeyEventType.KeyDown) {
                    // Only records the request. Moving focus to the progress bar is left to
                    // whatever observes this state.
                    pendingFocusTarget.value = "PROGRESS"
                }
                true
            }

            // DPAD_DOWN поглощаем без действия
            KeyEvent.KEYCODE_DPAD_DOWN -> true

            else -> false
        }
    }
}
