package com.example.unitvplusnative.ui.vod

import androidx.compose.runtime.MutableState
import androidx.media3.common.Player

/** Keeps the modal's buffering flag: true only while the player is buffering. */
class SeriesDetailBufferingPlayerListener(
    private val isBufferingState: MutableState<Boolean>
) : Player.Listener {
    /**
     * Any other state, such as ready, ended or idle, clears the flag, so it does not stay set.
     */
    override fun onPlaybackStateChanged(playbackState: Int) {
        isBufferingState.value = playbackState == Player.STATE_BUFFERING
    }
}
