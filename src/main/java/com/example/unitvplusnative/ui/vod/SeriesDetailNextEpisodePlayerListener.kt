package com.example.unitvplusnative.ui.vod

import androidx.media3.common.Player

/** Moves on to the next episode (onSeriesFlagChanged(true)) when the playing one ends. */
class SeriesDetailNextEpisodePlayerListener(
    private val onSeriesFlagChanged: (Boolean) -> Unit
) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_ENDED) onSeriesFlagChanged(true)
    }
}
