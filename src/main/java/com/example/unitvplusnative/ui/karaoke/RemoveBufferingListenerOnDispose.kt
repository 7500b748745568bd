package com.example.unitvplusnative.ui.karaoke

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

// Clean up listener when player changes or screen leaves
class KaraokeDetailModalKaraokeDetailModalLambdaInlinedOnDisposeClosure15x5x3x0x1(
  private val playerForMini: ExoPlayer,
  private val listener: KaraokeDetailModalKaraokeDetailModalListenerClosure7x2x1x1x1,
) : DisposableEffectResult {
  /**
   * Removes only the listener this effect registered, so other listeners on the player stay
   * attached.
   */
  override fun dispose() {
      // Clean up listener when player changes or screen leaves
      playerForMini.removeListener(listener)
  }
}
