/*
 * Turns a tap on the progress bar into an immediate seek. The tap's x offset, taken as a fraction
 * of the bar width, scales the known duration, and currentPosition is set to match. Taps still
 * count as activity while the duration is zero or negative, but then no seek happens.
 */
package com.example.unitvplusnative.ui.components

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.media3.exoplayer.ExoPlayer

internal class PlayerOverlayProgressBarTapHandler(
    private val exoPlayer: ExoPlayer,
    private val userActionCount: MutableIntState,
    private val duration: androidx.compose.runtime.MutableState<Long>,
    private val currentPosition: androidx.compose.runtime.MutableState<Long>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(onTap = { offset ->
            userActionCount.intValue++
            if (duration.value > 0) {
                // Example: width 400 px, tap at x = 100 and duration 60000 ms give 0.25 and a seek
                // to 15000 ms. Clamping keeps taps just outside the bar within 0 to 1.
                val percentage = (offset.x / size.width).coerceIn(0f, 1f)
                val seekPos = (duration.value * percentage).toLong()
                exoPlayer.seekTo(seekPos)
                currentPosition.value = seekPos
            }
        })
    }
}
