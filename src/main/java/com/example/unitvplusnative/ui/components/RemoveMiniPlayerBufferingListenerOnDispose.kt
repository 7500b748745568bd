/*
 * Detaches the given listener from the player when the owning Compose effect is disposed, so it
 * receives no further player events.
 */
package com.example.unitvplusnative.ui.components

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

/**
 * Disposable que remove um listener do [ExoPlayer].
 */
class RemoveMiniPlayerBufferingListenerOnDispose(
    private val exoPlayer: ExoPlayer,
    private val listener: Player.Listener
) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.removeListener(listener)
    }
}
