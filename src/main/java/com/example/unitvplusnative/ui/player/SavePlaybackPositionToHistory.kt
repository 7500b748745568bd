/*
 * Runs as a coroutine body that only ends when it is cancelled. After a 5 s wait, every 5 s it
 * writes position and duration to history and copies the position into the activity's
 * lastPosition.
 */
package com.example.unitvplusnative.ui.player

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import com.example.unitvplusnative.data.HistoryManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

// Periodically saves the playback position to the history while a non-live stream plays
internal class SavePlaybackPositionToHistory(
    private val isLive: Boolean,
    private val activity: PlayerActivity,
    private val id: String,
    private val type: String,
    private val streamUrl: String,
    private val episodeTitle: String?,
    private val composePlayer: MutableState<ExoPlayer?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // This check runs once, so a player that appears later never starts saving.
        if (composePlayer.value == null || isLive) return

        val historyRepo = HistoryManager.getInstance(activity)

        delay(5_000)

        while (true) {
            val exo = composePlayer.value
            // Ticks with no player or an unknown duration (C.TIME_UNSET is negative, and 0 is
            // rejected too) save nothing but keep looping.
            if (exo != null && exo.duration > 0) {
                historyRepo.updatePlaybackPosition(
                    id,
                    type,
                    exo.currentPosition,
                    exo.duration,
                    streamUrl,
                    episodeTitle
                )
                activity.lastPosition = exo.currentPosition
            }
            delay(5_000)
        }
    }
}
