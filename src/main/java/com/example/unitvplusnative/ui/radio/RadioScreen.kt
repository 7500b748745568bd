/*
 * Plays radio streams with a single ExoPlayer owned by this composable and kept in step with
 * RadioViewModel's state in both directions. User actions on the category rows, station cards and
 * the bottom bar's button only call the view model. A LaunchedEffect then applies the resulting
 * current station and isPlaying flag to the player, and a Player.Listener sends the player's
 * playing and buffering status back through setPlaybackState. The layout is a category column and
 * a three-column station grid, with a now-playing bar below them while a station is current. The
 * player lives as long as this screen stays composed and is released when it leaves.
 */
package com.example.unitvplusnative.ui.radio

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Radio
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.tv.material3.Border
import androidx.tv.material3.Button
import androidx.tv.material3.ClickableSurfaceDefaults
import coil.compose.AsyncImage
import com.example.unitvplusnative.models.RadioStation
import com.example.unitvplusnative.ui.components.TouchFriendlyTvSurface
import com.example.unitvplusnative.utils.ExoPlayerHelper

/**
 * The radio tab: the categories under "Categorias" on the left, the selected category's stations in
 * a grid. A station card plays its stream in an audio player that reports its state back through
 * RadioViewModel.setPlaybackState; the bar at the bottom shows the current station and stops it.
 */
@Composable
fun RadioScreen(viewModel: RadioViewModel = viewModel()) {
    // The State object is kept, not just its value, because RadioStationItemContent receives it
    // below; the delegate on the next line reads the same state for this composable.
    val stateDelegate = viewModel.state.collectAsState()
    val state by stateDelegate
    val context = LocalContext.current
    // Remembered with no key, so one player serves the screen for its whole time in composition;
    // the DisposableEffect below is where it is released.
    val player = remember { ExoPlayerHelper.createOptimizedPlayer(context) }
    DisposableEffect(player) {
        val listener = object : Player.Listener {
            // onEvents runs after each batch of player changes. Playing is reported as true while
            // buffering too, so STATE_BUFFERING with isPlaying false reports (true, true), and a
            // ready, playing stream reports (true, false).
            override fun onEvents(player: Player, events: Player.Events) {
                val buffering = player.playbackState == Player.STATE_BUFFERING
                viewModel.setPlaybackState(player.isPlaying || buffering, buffering)
            }
        }
        player.addListener(listener)
        onDispose {
            // The listener is removed before release, so no callback reaches the view model from a
            // player being torn down; a released player cannot be used again.
            player.removeListener(listener)
            player.release()
        }
    }
    val currentStation = state.currentPlayingStation
    // The player follows the state: the current station's stream while playing, stopped otherwise.
    LaunchedEffect(currentStation, state.isPlaying) {
        if (currentStation != null && state.isPlaying) {
            // The media id is the station id, which is how the current item is matched to the
            // station. stop() leaves the player in STATE_IDLE, so resuming the same station after
            // a stop sets and prepares it again. The item is kept only when the player is already
            // prepared with this station, and then play() alone continues it.
            if (player.playbackState == Player.STATE_IDLE || player.currentMediaItem?.mediaId != currentStation.id) {
                player.setMediaItem(MediaItem.Builder().setMediaId(currentStation.id).setUri(currentStation.streamUrl).build())
                player.prepare()
            }
            player.play()
        } else {
            // Runs both when playback is turned off and when the current station is cleared.
            player.stop()
        }
    }

    Column(modifier = Modifier.fillMaxSize().padding(start = 32.dp, top = 16.dp, end = 32.dp, bottom = 16.dp)) {
        Row(modifier = Modifier.weight(1f).fillMaxWidth()) {
            LazyColumn(modifier = Modifier.width(240.dp).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // The header is a fixed first item; the category rows follow it.
                item(content = ComposableSingletonsRadioScreen.categoriesHeader)
                // Selection is matched by id, so a category object rebuilt with the same id still
                // shows as selected.
                items(state.categories) { category ->
                    val isSelected = state.selectedCategory?.id == category.id
                    TouchFriendlyTvSurface(
                        onClick = { viewModel.selectCategory(category) },
                        modifier = Modifier.fillMaxWidth(),
                        shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(8.dp)),
                        colors = ClickableSurfaceDefaults.colors(
                            containerColor = if (isSelected) Color.White.copy(alpha = 0.2f) else Color.Transparent,
                            focusedContainerColor = Color.White.copy(alpha = 0.4f),
                        ),
                    ) {
                        Text(category.name, modifier = Modifier.padding(12.dp), color = Color.White, fontSize = 14.sp)
                    }
                }
            }

            Spacer(modifier = Modifier.width(32.dp))

            Box(modifier = Modifier.weight(1f).fillMaxHeight()) {
                val stations = state.stations
                // There is no error branch: once loading ends, the grid shows whatever stations
                // holds, and an empty list gives an empty grid.
                if (state.isLoading) {
                    CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = Color(0xFF8EE000))
                } else {
                    LazyVerticalGrid(
                        columns = GridCells.Fixed(3),
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(bottom = 16.dp),
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                    ) {
                        val stationItem = RadioStationItemContent(stations, currentStation, viewModel, stateDelegate)
                        // Key and span are both null, so items are keyed by position and each
                        // takes one of the three cells. For example, 7 stations fill rows of 3, 3
                        // and 1. Content type comes from a function that returns null for every
                        // station.
                        items(
                            stations.size,
                            null,
                            null,
                            RadioStationItemContentType({ null }, stations),
                        ) { index -> stationItem(this, index) }
                    }
                }
            }
        }

        // The bar stays while a station is current even after it is stopped, so its button can
        // start the station again.
        if (currentStation != null) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 12.dp).background(Color.White.copy(alpha = 0.1f), RoundedCornerShape(12.dp)).padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(Icons.Filled.Radio, contentDescription = null, tint = Color(0xFF8EE000), modifier = Modifier.size(32.dp))
                Column(modifier = Modifier.weight(1f).padding(horizontal = 12.dp)) {
                    Text(currentStation.name, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text(
                        text = when {
                            // Order matters here: the listener above passes playing as true
                            // whenever it passes buffering as true, so buffering has to be checked
                            // first.
                            state.isBuffering -> "Conectando..."
                            state.isPlaying -> "Tocando agora"
                            else -> "Parado"
                        },
                        color = Color.LightGray,
                        fontSize = 12.sp,
                    )
                }
                // The button only toggles through the view model; the LaunchedEffect above then
                // stops the player or sets it up and plays.
                Button(onClick = { if (state.isPlaying) viewModel.stopStation() else viewModel.playStation(currentStation) }) {
                    Icon(if (state.isPlaying) Icons.Filled.Stop else Icons.Filled.PlayArrow, contentDescription = null)
                    Text(if (state.isPlaying) "Parar" else "Tocar", modifier = Modifier.padding(start = 4.dp))
                }
            }
        }
    }
}

/**
 * One station: its logo, name and location; the current station is outlined, with a spinner while
 * its stream buffers.
 */
@Composable
fun RadioStationCard(station: RadioStation, isCurrent: Boolean, isBuffering: Boolean, onClick: () -> Unit) {
    // Current and focused looks are set separately. A current card gets a green tint and a 2 dp
    // green border; focus swaps in a brighter white tint and a white border, so a focused current
    // card shows white rather than green while it holds focus.
    TouchFriendlyTvSurface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(12.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = if (isCurrent) Color(0xFF8EE000).copy(alpha = 0.2f) else Color.White.copy(alpha = 0.1f),
            focusedContainerColor = Color.White.copy(alpha = 0.3f),
        ),
        border = ClickableSurfaceDefaults.border(
            border = if (isCurrent) Border(BorderStroke(2.dp, Color(0xFF8EE000)), shape = RoundedCornerShape(12.dp)) else Border.None,
            focusedBorder = Border(BorderStroke(2.dp, Color.White), shape = RoundedCornerShape(12.dp)),
        ),
    ) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            AsyncImage(
                model = station.logoUrl,
                contentDescription = null,
                modifier = Modifier.size(48.dp).background(Color.Black, RoundedCornerShape(8.dp)),
            )
            Column(modifier = Modifier.weight(1f).padding(horizontal = 12.dp)) {
                Text(station.name, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // The location is shown when there is one, otherwise the description. With
                // neither, the line stays empty but still takes up its height.
                Text(station.location ?: station.description.orEmpty(), color = Color.LightGray, fontSize = 12.sp, maxLines = 1)
            }
            // The spinner follows only the isBuffering flag the caller passes in, which is
            // separate from isCurrent.
            if (isBuffering) {
                CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color(0xFF8EE000), strokeWidth = 2.dp)
            }
        }
    }
}
