/*
 * Renders one episode tile for a lazy list of a series' episodes. For the given index it builds
 * the episode's stream URL through the view model's repository, picks a thumbnail and wraps them
 * in a focusable, clickable TV surface. Focus changes go to a handler that gets the shared
 * coroutine scope and list state, and clicks go to a click object that gets the shared playback
 * URL, series and title state holders. The class is itself a composable of item scope and index,
 * so it can be passed directly as item content.
 */
package com.example.unitvplusnative.ui.vod

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import com.example.unitvplusnative.models.VodItem
import com.example.unitvplusnative.models.XtreamEpisode
import com.example.unitvplusnative.ui.components.TouchFriendlyTvSurface
import kotlinx.coroutines.CoroutineScope

class SeriesDetailEpisodeItemContent(
    private val items: List<XtreamEpisode>,
    private val viewModel: SeriesDetailViewModel,
    private val currentItem: VodItem,
    private val coroutineScope: CoroutineScope,
    private val episodesListState: LazyListState,
    private val openFullscreen: () -> Unit,
    private val seriesState: State<*>,
    private val episodeUrlToPlayState: MutableState<String?>,
    private val currentEpisodeTitleState: MutableState<String?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or this throws.
        val episode: XtreamEpisode = items[index]
        // A missing id becomes an empty string and is still passed on to build a URL.
        val episodeId: String = episode.id ?: ""
        val extension: String = episode.containerExtension ?: "mp4"
        val episodeUrl: String = viewModel.xtreamRepo.getEpisodeStreamUrl(episodeId, extension)
        // Reading the shared state here makes every visible tile recompose when the playing URL
        // changes; while it holds null, no tile counts as playing.
        val isCurrentlyPlaying: Boolean = episodeUrl == episodeUrlToPlayState.value
        // Remembered per item slot and starts false; the focus handler sets it and the tile
        // content reads it.
        val isFocused: MutableState<Boolean> = remember { mutableStateOf(false) }
        // First usable image from the episode, falling back to the series backdrop and then its poster
        val episodeThumbnail: String? = run {
            // Treats null, blank and the literal text "null" as missing, so the chain below falls
            // through to the next source.
            fun String?.orNullIfBlank(): String? = takeUnless { it.isNullOrBlank() || it == "null" }
            episode.info?.movieImage.orNullIfBlank()
                ?: episode.info?.image.orNullIfBlank()
                ?: episode.info?.cover.orNullIfBlank()
                ?: episode.movieImage.orNullIfBlank()
                ?: episode.image.orNullIfBlank()
                ?: episode.cover.orNullIfBlank()
                ?: currentItem.backdrop.orNullIfBlank()
                ?: currentItem.poster
        }
        // Keyed on scope, list state and index, so a recycled slot showing another index gets a
        // fresh handler.
        val focusChangeHandler = remember(coroutineScope, episodesListState, index) {
            SeriesDetailEpisodeTileFocusHandler(isFocused, coroutineScope, episodesListState, index)
        }
        val modifier: Modifier = Modifier.width(156.dp).height(88.dp).onFocusChanged(focusChangeHandler)
        // Rebuilt when the playing status, URL or episode changes, so a click always acts on the
        // current playing status.
        val onClick = remember(isCurrentlyPlaying, openFullscreen, episodeUrl, seriesState, episode) {
            SeriesDetailEpisodeTileClick(
                isCurrentlyPlaying, openFullscreen, episodeUrl, episode,
                episodeUrlToPlayState, seriesState,
                currentEpisodeTitleState
            )
        }
        // The content lambda calls the tile content object with the surface's own scope as
        // receiver.
        TouchFriendlyTvSurface(
            onClick = onClick,
            modifier = modifier,
            shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(8.dp)),
            colors = ClickableSurfaceDefaults.colors(
                containerColor = Color(0xFF1E1E1E),
                focusedContainerColor = Color(0xFF2C2C2C)
            ),
            border = ClickableSurfaceDefaults.border(
                focusedBorder = Border(
                    border = BorderStroke(2.dp, Color(0xFF8EE000)),
                    shape = RoundedCornerShape(8.dp)
                )
            ),
            content = { SeriesDetailEpisodeTileContent(
                isFocused,
                episodeThumbnail,
                isCurrentlyPlaying,
                episode
            )(this) }
        )
    }
}
