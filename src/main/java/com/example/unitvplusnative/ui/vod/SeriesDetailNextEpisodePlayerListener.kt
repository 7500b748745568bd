package com.example.unitvplusnative.ui.vod

import androidx.media3.common.Player

/** Moves on to the next episode (playAdjacentEpisode(true)) when the playing one ends. */
class SeriesDetailNextEpisodePlayerListener(
    private val playAdjacentEpisode: (Boolean) -> Unit
) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        // Only the change into STATE_ENDED advances; buffering, ready and idle are ignored.
        if (playbackState == Player.STATE_ENDED) playAdjacentEpisode(true)
    }
}
