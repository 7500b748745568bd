package com.example.unitvplusnative.ui.vod

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.unitvplusnative.models.XtreamEpisode

/**
 * An episode tile's click: the episode playing opens in full screen; another one starts playing
 * in the modal's player, labelled "S<season> E<episode>" like SeriesDetailModal's own labels.
 */
class SeriesDetailEpisodeTileClick(
    private val isCurrentlyPlaying: Boolean,
    private val openFullscreen: () -> Unit,
    private val episodeUrl: String,
    private val episode: XtreamEpisode,
    private val episodeUrlToPlayState: MutableState<String?>,
    private val seriesState: State<*>,
    private val currentEpisodeTitleState: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        if (isCurrentlyPlaying) {
            openFullscreen()
        } else {
            // A state that is not a SeriesDetailState gives a null season, and the label then
            // reads "Snull E…".
            val seasonNum = (seriesState.value as? SeriesDetailState)?.selectedSeasonNum
            episodeUrlToPlayState.value = episodeUrl
            // A missing episode number reads as 1, so season 2 gives "S2 E1".
            currentEpisodeTitleState.value = "S$seasonNum E${episode.episodeNum ?: "1"}"
        }
    }
}
