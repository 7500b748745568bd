package com.example.unitvplusnative.ui.vod

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

/** Detaches the next-episode listener from the player (if there is one) when the effect ends. */
class RemoveSeriesDetailNextEpisodeListenerOnDispose(
    private val exoPlayer: ExoPlayer?,
    private val listener: Player.Listener
) : DisposableEffectResult {
    override fun dispose() {
        // With no player, disposal does nothing; otherwise the instance that was added must be
        // passed.
        exoPlayer?.removeListener(listener)
    }
}
