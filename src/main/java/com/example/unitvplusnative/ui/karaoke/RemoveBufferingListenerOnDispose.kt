package com.example.unitvplusnative.ui.karaoke

import androidx.compose.runtime.DisposableEffectResult
import androidx.media3.exoplayer.ExoPlayer

// Clean up listener when player changes or screen leaves
class RemoveBufferingListenerOnDispose(
  private val player: ExoPlayer,
  private val listener: KaraokeBufferingPlayerListener,
) : DisposableEffectResult {
  /**
   * Removes only the listener this effect registered, so other listeners on the player stay
   * attached.
   */
  override fun dispose() {
      // Clean up listener when player changes or screen leaves
      player.removeListener(listener)
  }
}
