package com.example.unitvplusnative.ui.components

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

/**
 * Disposable que para e libera recursos do ExoPlayer.
 */
class ReleaseRememberedExoPlayerOnDispose(
    private val exoPlayer: ExoPlayer
) : DisposableEffectResult {
    /**
     * Stops playback before release; after release the player must not be used again, so this
     * disposable is the last owner of it.
     */
    override fun dispose() {
        // stop() halts playback and loading first. After release() the player must not be called
        // again.
        exoPlayer.stop()
        exoPlayer.release()
    }
}
