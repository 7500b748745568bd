/*
 * Watches an ExoPlayer to mirror buffering into Compose state and to end the player activity with
 * a result code. When playback ends, a series that played past 3 s of a duration above 5 s returns
 * RESULT_NEXT_EPISODE with position 0, and anything else returns RESULT_OK. Playback errors are
 * logged and return RESULT_CANCELED.
 */
package com.example.unitvplusnative.ui.player

import android.content.Intent
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class PlaybackResultPlayerListener internal constructor(
    private val player: ExoPlayer,
    private val type: String,
    private val activity: PlayerActivity,
    private val isBuffering: MutableState<Boolean>
) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        // Every state other than buffering, ended included, clears the flag.
        isBuffering.value = (playbackState == Player.STATE_BUFFERING)

        if (playbackState == Player.STATE_ENDED) {
            val current = player.currentPosition
            // An unknown duration is C.TIME_UNSET, which is negative, so it fails the 5000 check
            // and leads to RESULT_OK.
            val duration = player.duration
            // A finished series episode reports a reset position so the caller can move on
            if (type == "series" && current > 3000 && duration > 5000) {
                val resultIntent = Intent().apply { putExtra(PlayerActivity.RESULT_POSITION, 0L) }
                activity.setResult(PlayerActivity.RESULT_NEXT_EPISODE, resultIntent)
                activity.finishWithSetResult()
            } else {
                activity.setResult(android.app.Activity.RESULT_OK)
                activity.finish()
            }
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        Log.e("PlayerActivity", "Playback error: ${error.message}", error)
        activity.setResult(android.app.Activity.RESULT_CANCELED)
        activity.finishWithSetResult()
    }
}
