/*
 * Turns remote and keyboard key events into actions on a video player overlay: closing, focus
 * requests, stepping a seek target and toggling play or pause. Every event first increments the
 * shared activity counter. Back is handled before anything else; any other key makes the overlay
 * visible and then acts only when no control holds focus, or, for seeking, when the progress bar
 * holds it. Seeking here only writes seekTargetPosition and currentPosition, and repeated presses
 * build on the pending target rather than on the player position. Focus moves are asked for by
 * writing a string tag into pendingFocusTarget.
 */
package com.example.unitvplusnative.ui.components

import android.view.KeyEvent as NativeKeyEvent
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.media3.exoplayer.ExoPlayer

internal class PlayerOverlayKeyHandler(
    private val onClose: () -> Unit,
    private val exoPlayer: ExoPlayer,
    private val userActionCount: MutableIntState,
    private val isOverlayVisible: MutableState<Boolean>,
    private val isProgressBarFocused: androidx.compose.runtime.MutableState<Boolean>,
    private val isAnyButtonFocused: androidx.compose.runtime.MutableState<Boolean>,
    private val isPlaying: androidx.compose.runtime.MutableState<Boolean>,
    private val seekTargetPosition: androidx.compose.runtime.MutableState<Long?>,
    private val currentPosition: androidx.compose.runtime.MutableState<Long>,
    private val pendingFocusTarget: androidx.compose.runtime.MutableState<String?>
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Counts key-ups and unhandled keys too, so anything watching the counter sees activity
        // even when false is returned.
        userActionCount.intValue++
        val keyCode = event.nativeKeyEvent.keyCode

        // Back is consumed on both key-down and key-up so no other handler sees it, and closing
        // only on key-up keeps one press from closing twice.
        if (keyCode == NativeKeyEvent.KEYCODE_BACK) {
            if (event.type == KeyEventType.KeyUp) {
                onClose()
            }
            return true
        }

        // This runs for every key except Back, including keys that end up unhandled.
        isOverlayVisible.value = true

        // True when neither the progress bar nor any button currently holds focus
        val noControlFocused = !isProgressBarFocused.value && !isAnyButtonFocused.value

        when (keyCode) {
            NativeKeyEvent.KEYCODE_DPAD_DOWN -> {
                // When a control holds focus, Down falls through to return false, so normal focus
                // navigation moves between controls.
                if (noControlFocused) {
                    if (event.type == KeyEventType.KeyDown) pendingFocusTarget.value = "PLAY"
                    return true
                }
            }
            NativeKeyEvent.KEYCODE_DPAD_UP -> {
                if (noControlFocused) {
                    if (event.type == KeyEventType.KeyDown) pendingFocusTarget.value = "PROGRESS"
                    return true
                }
            }
            // Left and the media previous and rewind keys all step the target back by 10 seconds.
            NativeKeyEvent.KEYCODE_DPAD_LEFT, NativeKeyEvent.KEYCODE_MEDIA_PREVIOUS, NativeKeyEvent.KEYCODE_MEDIA_REWIND -> {
                if (noControlFocused || isProgressBarFocused.value) {
                    if (event.type == KeyEventType.KeyDown) {
                        val current = seekTargetPosition.value ?: exoPlayer.currentPosition
                        // Example: with no pending target and the player at 5000 ms, 5000 - 10000
                        // is coerced to 0, and a second press stays at 0.
                        val target = (current - 10000).coerceAtLeast(0)
                        seekTargetPosition.value = target
                        currentPosition.value = target
                    }
                    return true
                }
            }
            NativeKeyEvent.KEYCODE_DPAD_RIGHT, NativeKeyEvent.KEYCODE_MEDIA_NEXT, NativeKeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
                if (noControlFocused || isProgressBarFocused.value) {
                    if (event.type == KeyEventType.KeyDown) {
                        // Building on the pending target lets held or repeated presses add up, for
                        // example 30000 then 40000, before anything seeks.
                        val current = seekTargetPosition.value ?: exoPlayer.currentPosition
                        // The duration is negative while unknown; only a known one caps the target.
                        val target = (current + 10000).coerceAtMost(exoPlayer.duration.takeIf { it >= 0 } ?: Long.MAX_VALUE)
                        seekTargetPosition.value = target
                        currentPosition.value = target
                    }
                    return true
                }
            }
            // Center and both Enter keys act the same way.
            NativeKeyEvent.KEYCODE_DPAD_CENTER, NativeKeyEvent.KEYCODE_ENTER, NativeKeyEvent.KEYCODE_NUMPAD_ENTER -> {
                if (noControlFocused) {
                    // Toggling on key-up gives one toggle per press, and isPlaying is then read
                    // back from the player.
                    if (event.type == KeyEventType.KeyUp) {
                        if (exoPlayer.isPlaying) exoPlayer.pause() else exoPlayer.play()
                        isPlaying.value = exoPlayer.isPlaying
                    }
                    return true
                }
            }
        }
        // Keys not handled above are left for other handlers.
        return false
    }
}
