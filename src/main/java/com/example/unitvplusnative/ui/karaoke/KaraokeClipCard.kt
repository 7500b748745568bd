/*
 * Shows karaoke clips as TV cards. KaraokeClipCard draws a clip's thumbnail and trimmed name in a
 * focusable Card that runs the caller's click callback. RelatedClipItem fixes that same card to a
 * 140 dp width for a horizontal row. FullscreenLabel hands its RowScope to a shared label
 * function, so the label's parts lay out as children of the caller's row.
 */
package com.example.unitvplusnative.ui.karaoke

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Card
import androidx.tv.material3.CardDefaults
import coil.compose.AsyncImage
import com.example.unitvplusnative.models.KaraokeClip

/** A karaoke clip as a card: its thumbnail (16:9) above its name without the ".mp4" suffix. */
@Composable
fun KaraokeClipCard(clip: KaraokeClip, onClick: () -> Unit) {
    // The card fills whatever width its parent gives it, so the grid cell or the 140 dp Box below
    // sets its size. Focus raises the white tint from 10% to 30% alpha over the dark screen.
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.colors(containerColor = Color.White.copy(alpha = 0.1f), focusedContainerColor = Color.White.copy(alpha = 0.3f)),
    ) {
        // Crop fills the 16:9 box even when the thumbnail has another ratio, trimming its edges.
        // The black background shows while the image loads or when it cannot be drawn.
        AsyncImage(
            model = clip.thumbnail,
            contentDescription = null,
            modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f).background(Color.Black),
            contentScale = ContentScale.Crop,
        )
        // removeSuffix only strips an exact, trailing ".mp4": "Song.mp4" becomes "Song", but
        // "Song.MP4" is left as it is. Long names wrap to two lines and then end in an ellipsis.
        Text(
            text = clip.name.removeSuffix(".mp4"),
            modifier = Modifier.padding(8.dp),
            color = Color.White,
            fontSize = 12.sp,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** A clip in the detail modal's "Mais Músicas" row: a clip card 140 dp wide. */
@Composable
fun RelatedClipItem(clip: KaraokeClip, onClick: () -> Unit) {
    // The Box bounds the width, and the card's fillMaxWidth then takes all 140 dp, so grid and row
    // items share one card layout.
    Box(modifier = Modifier.width(140.dp)) {
        KaraokeClipCard(clip, onClick)
    }
}

/** Label of the detail modal's full-screen button (icon and "Tela Cheia"). */
@Composable
fun RowScope.FullscreenLabel() {
    // The label's content is ComposableSingletonsKaraokeDetailModal.fullscreenLabel. It is called
    // with this RowScope, so its parts are placed as items of the caller's row.
    ComposableSingletonsKaraokeDetailModal.fullscreenLabel(this)
}
