/*
 * Detaches the listener from the player when the disposable effect that returned this object ends.
 */
package com.example.unitvplusnative.ui.vod

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class RemoveSeriesDetailBufferingListenerOnDispose(
    private val exoPlayer: ExoPlayer,
    private val listener: Player.Listener
) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.removeListener(listener)
    }
}
