/*
 * Shows the viewing history as an adaptive grid of cards, each about 150dp wide. HistoryScreen
 * subscribes to HistoryManager's history flow and takes the list once per composition, so the
 * count, keys, spans and content of the grid all read the same list. Card clicks go through
 * HistoryItemContent to one of the two callbacks the caller supplies. HistoryCard draws a single
 * entry and holds no state.
 */
package com.example.unitvplusnative.ui.history

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.example.unitvplusnative.data.HistoryManager
import com.example.unitvplusnative.models.HistoryItem
import com.example.unitvplusnative.models.VodItem
import com.example.unitvplusnative.ui.components.TouchFriendlyTvSurface

/**
 * "Continue watching": the films and series of HistoryManager's history, newest first, as a grid
 * of HistoryCards; a film opens through onVodItemClick, a series through onSeriesItemClick.
 */
@Composable
fun HistoryScreen(onVodItemClick: (VodItem) -> Unit, onSeriesItemClick: (VodItem) -> Unit) {
    val context = LocalContext.current
    // remember keeps one HistoryManager lookup across recompositions, and collectAsState
    // recomposes the screen whenever the flow emits.
    val history by remember { HistoryManager.getInstance(context) }.historyFlow.collectAsState()
    Column(Modifier.fillMaxSize().padding(horizontal = 32.dp, vertical = 16.dp)) {
        Text("Continue Assistindo", color = Color.White, fontSize = 22.sp, fontWeight = FontWeight.Bold)
        // The empty message appears above the grid; the grid is still composed, with no items.
        if (history.isEmpty()) {
            Text("Nenhum conteúdo assistido ainda", color = Color.Gray, fontSize = 16.sp, modifier = Modifier.padding(top = 24.dp))
        }
        LazyVerticalGrid(
            columns = GridCells.Adaptive(150.dp),
            contentPadding = PaddingValues(vertical = 16.dp)
        ) {
            // One snapshot of the list feeds count, key, span and content, so an index is never
            // read from a different list than the one it was counted from.
            val items = history
            // The key joins type and id, so a film and a series with the same id, such as
            // "movie_42" and "series_42", stay distinct. Every entry spans one column.
            items(
                count = items.size,
                key = HistoryItemKey({ "${it.type}_${it.id}" }, items),
                span = HistoryItemSpan({ GridItemSpan(1) }, items),
                contentType = HistoryItemContentType(HistoryNoContentType, items),
            ) { index ->
                // Called from a lambda: the Composable closure class is not itself an itemContent.
                HistoryItemContent(items, onVodItemClick, onSeriesItemClick)(this, index)
            }
        }
    }
}

/** One history entry: poster, title, the last episode for series, and how far it was watched. */
@Composable
fun HistoryCard(item: HistoryItem, onClick: () -> Unit) {
    TouchFriendlyTvSurface(
        onClick = onClick,
        modifier = Modifier.padding(8.dp).fillMaxWidth(),
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(8.dp)),
        colors = ClickableSurfaceDefaults.colors(containerColor = Color(0xFF1A1F2B), focusedContainerColor = Color(0xFF2A3245)),
        border = ClickableSurfaceDefaults.border(focusedBorder = Border(androidx.compose.foundation.BorderStroke(2.dp, Color.White)))
    ) {
        Column {
            AsyncImage(
                model = item.poster,
                contentDescription = item.title,
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxWidth().aspectRatio(2f / 3f)
            )
            // The bar is drawn only when the duration is known and above zero, which also avoids
            // dividing by zero.
            if (item.totalDuration > 0) {
                Box(Modifier.fillMaxWidth().height(4.dp).background(Color.DarkGray)) {
                    // The fill is the watched fraction, clamped to 0..1. For example, 30 of 120
                    // fills a quarter, and a position past the end fills the whole bar.
                    Box(Modifier.fillMaxHeight().fillMaxWidth((item.lastPosition.toFloat() / item.totalDuration).coerceIn(0f, 1f)).background(Color.Red))
                }
            }
            Text(item.title, color = Color.White, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(8.dp, 6.dp, 8.dp, 0.dp))
            // A null episode title shows an empty text in its place.
            Text(item.lastEpisodeTitle ?: "", color = Color.Gray, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp))
        }
    }
}
