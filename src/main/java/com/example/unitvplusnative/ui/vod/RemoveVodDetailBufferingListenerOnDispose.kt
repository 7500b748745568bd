/*
 * Unregisters the listener from the player when its Compose effect is disposed, ending its updates
 * to that screen's state.
 */
package com.example.unitvplusnative.ui.vod

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class RemoveVodDetailBufferingListenerOnDispose(
    private val exoPlayer: ExoPlayer,
    private val listener: VodDetailBufferingPlayerListener
) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.removeListener(listener)
    }
}
