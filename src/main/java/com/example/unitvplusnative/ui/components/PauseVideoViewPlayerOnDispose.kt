/*
 * Pauses the given ExoPlayer, without releasing it, when its Compose disposable effect is
 * disposed.
 */
package com.example.unitvplusnative.ui.components

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class PauseVideoViewPlayerOnDispose(
    private val exoPlayer: ExoPlayer
) : DisposableEffectResult {
    override fun dispose() {
        exoPlayer.pause()
    }
}
