package com.example.unitvplusnative.ui.vod

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

class VodDetailModalVodDetailModalLambdaInlinedOnDisposeClosure15x2x3x0x1(
    private val exoPlayer: ExoPlayer,
    private val listener: VodDetailModalVodDetailModalListenerClosure8x2x1x1x1
) : DisposableEffectResult {
    override fun dispose() {
        // Detaches the buffering listener so it stops writing state after disposal.
        exoPlayer.removeListener(listener)
    }
}
