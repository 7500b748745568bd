package com.example.unitvplusnative.ui.components

import androidx.compose.runtime.MutableState
import androidx.media3.common.Player

// Listener that tracks player's buffering state
class PlayerOverlayBufferingPlayerListener internal constructor(
    private val isBuffering: MutableState<Boolean>
) : Player.Listener {
    /**
     * Any state other than STATE_BUFFERING, including ready, idle and ended, clears the flag.
     */
    override fun onPlaybackStateChanged(playbackState: Int) {
        // Для корректной проверки меняем значение isBuffering в зависимости от текущего playbackState
        isBuffering.value = playbackState == Player.STATE_BUFFERING
    }
}
