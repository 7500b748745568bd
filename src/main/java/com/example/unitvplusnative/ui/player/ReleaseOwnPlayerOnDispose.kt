/*
 * When the player is not shared, disposal stores the last position on the activity, stops its
 * network helper, releases its ExoPlayer and clears every reference to both.
 */
package com.example.unitvplusnative.ui.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer

class ReleaseOwnPlayerOnDispose(
    private val isUsingSharedPlayer: Boolean,
    private val activity: PlayerActivity,
    private val composePlayer: MutableState<ExoPlayer?>
) : DisposableEffectResult {
    override fun dispose() {
        // A shared player is owned elsewhere and must not be released here
        if (!isUsingSharedPlayer) {
            // The position is read before release, and a missing player stores 0.
            activity.lastPosition = activity.exoPlayer?.currentPosition ?: 0L
            activity.networkHelper?.stop()
            activity.exoPlayer?.release()
            activity.exoPlayer = null
            composePlayer.value = null
            activity.networkHelper = null
        }
    }
}
