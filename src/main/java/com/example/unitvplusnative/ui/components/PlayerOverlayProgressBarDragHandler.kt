/*
 * Lets a horizontal drag on the progress bar seek playback by the share of the bar's width that
 * was dragged. Each drag step turns pixels into a share of the duration, seeks the player there
 * and writes the result back into the shared position.
 */
package com.example.unitvplusnative.ui.components

import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.media3.exoplayer.ExoPlayer

// Handler that processes horizontal drag gestures for seeking
internal class PlayerOverlayProgressBarDragHandler(
    private val exoPlayer: ExoPlayer,
    private val userActionCount: MutableIntState,
    private val duration: MutableState<Long>,
    private val currentPosition: MutableState<Long>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectHorizontalDragGestures { change, dragAmount ->
            userActionCount.intValue++ // Count user interaction (drag)
            change.consume()

            // Skipped while the duration is not positive, which also keeps the division below away
            // from zero.
            if (duration.value > 0L) {
                val swipePercent = dragAmount / size.width
                val currentPercent = currentPosition.value.toFloat() / duration.value
                val newPercent = (currentPercent + swipePercent).coerceIn(0f, 1f)
                // Example: duration 100000, position 40000, width 1000 px, drag +250 px gives 0.4
                // + 0.25 = 0.65, so seekTo is 65000. Because the position is written back at once,
                // the next drag step builds on it.
                val seekTo = (duration.value * newPercent).toLong()

                // отдаем ExoPlayer ровно свободно перемотку
                exoPlayer.seekTo(seekTo)

                // сразу обновляем позицию, чтобы полоса дернулась от юзера
                currentPosition.value = seekTo
            }
        }
    }
}
