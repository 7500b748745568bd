/*
 * Mirrors player state into a Compose flag that is true only in STATE_BUFFERING and false for
 * idle, ready or ended.
 */
package com.example.unitvplusnative.ui.vod

import androidx.compose.runtime.MutableState
import androidx.media3.common.Player

class VodDetailBufferingPlayerListener(
    private val isBufferingState: MutableState<Boolean>
) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        isBufferingState.value = playbackState == Player.STATE_BUFFERING
    }
}
