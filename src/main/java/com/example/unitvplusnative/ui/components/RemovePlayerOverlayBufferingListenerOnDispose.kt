/*
 * Detaches the buffering listener from the player when the Compose effect that owns it is
 * disposed.
 */
package com.example.unitvplusnative.ui.components

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

// Disposable that removes a listener from the player
class RemovePlayerOverlayBufferingListenerOnDispose(
    private val exoPlayer: ExoPlayer,
    private val listener: PlayerOverlayBufferingPlayerListener
) : androidx.compose.runtime.DisposableEffectResult {
    override fun dispose() {
        // Removes the exact listener instance held here, so it must be the same one that was
        // registered.
        exoPlayer.removeListener(listener)
    }
}
