/*
 * Mirrors a media3 player's buffering into Compose state, so composables reading that state
 * recompose when buffering starts or stops.
 */
package com.example.unitvplusnative.ui.karaoke

import androidx.compose.runtime.MutableState
import androidx.media3.common.Player

// Listen for buffering state
class KaraokeBufferingPlayerListener internal constructor(
  private val isBuffering: MutableState<Boolean>,
) : Player.Listener {
  /**
   * Any other state, such as ready, ended or idle, sets the flag to false, so it reflects only the
   * latest reported state.
   */
  override fun onPlaybackStateChanged(playbackState: Int) {
      // Listen for buffering state
      isBuffering.value = (playbackState == Player.STATE_BUFFERING)
  }
}
