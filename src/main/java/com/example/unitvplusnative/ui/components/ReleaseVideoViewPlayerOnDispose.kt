/*
 * Stops the network reconnection helper and then releases the ExoPlayer when the Compose
 * disposable effect is disposed.
 */
package com.example.unitvplusnative.ui.components

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer
import com.example.unitvplusnative.utils.NetworkReconnectionHelper

class ReleaseVideoViewPlayerOnDispose(
    private val networkHelper: NetworkReconnectionHelper,
    private val exoPlayer: ExoPlayer
) : DisposableEffectResult {
    override fun dispose() {
        networkHelper.stop()
        // Once released, this player instance cannot be played again.
        exoPlayer.release()
    }
}
