/*
 * Draws an episode tile's layers inside the caller's BoxScope: the cropped thumbnail, a darkening
 * bottom gradient, the episode label at the bottom left and, only for the episode playing, a play
 * icon at the top right. isFocused is read while drawing, so a change to it redraws the tile with
 * the new image alpha.
 */
package com.example.unitvplusnative.ui.vod

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.example.unitvplusnative.models.XtreamEpisode

/** An episode tile: its image (dimmed unless focused), its number, and a mark on the one playing. */
class SeriesDetailEpisodeTileContent(
    private val isFocused: MutableState<Boolean>,
    private val episodeThumbnail: String?,
    private val isCurrentlyPlaying: Boolean,
    private val episode: XtreamEpisode
) {
    @Composable
    operator fun invoke(boxScope: BoxScope) {
        // with(boxScope) makes align available, which places the label and the icon in the tile's
        // corners.
        with(boxScope) {
            AsyncImage(
                model = episodeThumbnail,
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
                alpha = if (isFocused.value) 1f else 0.7f
            )
            // The gradient stays clear over the top 40% and darkens to 85% black at the bottom,
            // keeping the white label readable over bright thumbnails.
            Box(modifier = Modifier.fillMaxSize().background(Brush.verticalGradient(0.4f to Color.Transparent, 1f to Color.Black.copy(alpha = 0.85f))))
            // A missing episode number leaves the word with no number after it.
            Text(
                text = "Epis\u00f3dio ${episode.episodeNum ?: ""}",
                modifier = Modifier.align(Alignment.BottomStart).padding(6.dp),
                color = if (isCurrentlyPlaying) Color(0xFF8EE000) else Color.White,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold
            )
            // The icon appears only on the playing tile, which also shows its label in the accent
            // colour.
            if (isCurrentlyPlaying) {
                Icon(
                    imageVector = Icons.Default.PlayArrow,
                    contentDescription = "Assistindo",
                    modifier = Modifier.align(Alignment.TopEnd).padding(4.dp).size(18.dp),
                    tint = Color(0xFF8EE000)
                )
            }
        }
    }
}
