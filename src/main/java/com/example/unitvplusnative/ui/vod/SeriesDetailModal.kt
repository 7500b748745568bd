/*
 * Shows a full-screen detail page for a series, with metadata on the left, a mini video player on
 * the top right, and season, episode-page and episode rows below. A view model supplies the loaded
 * series details, seasons, episodes, selected season and favourite flag. The composable itself
 * keeps the playing episode URL and its label in state objects that the row item builders can both
 * read and write. Changing that URL rebuilds the player, which feeds listeners for buffering and
 * episode advance. The player is either drawn over a placeholder in the header or expanded to fill
 * the screen. Back presses, history writes and focus restoration are ordered around that
 * fullscreen flag.
 */
package com.example.unitvplusnative.ui.vod

import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.zIndex
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import coil.compose.AsyncImage
import com.example.unitvplusnative.data.HistoryManager
import com.example.unitvplusnative.models.HistoryItem
import com.example.unitvplusnative.models.VodItem
import com.example.unitvplusnative.ui.components.CustomPlayerOverlay
import com.example.unitvplusnative.ui.components.TouchFriendlyTvSurface
import com.example.unitvplusnative.ui.components.rememberExoPlayer
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

@Composable
fun SeriesDetailModal(
    item: VodItem,
    onClose: () -> Unit,
    modality: String? = null,
    modalFocusRequester: FocusRequester? = null,
    onFullscreenChanged: (Boolean) -> Unit = {},
    viewModel: SeriesDetailViewModel = viewModel(key = item.id.toString())
) {
    // The State object is kept, not just its value, because it is passed as is to the season and
    // episode item builders further down.
    val seriesState = viewModel.state.collectAsState()
    val state by seriesState
    // Until the view model publishes its own item, the screen renders from the item it was opened
    // with, so the header can show at once.
    val seriesItem = state.seriesItem ?: item
    // A requester from the caller is used when given, so the parent can move focus back into the
    // modal; otherwise the modal keeps its own for the Watch button.
    val focusRequester = modalFocusRequester ?: remember { FocusRequester() }
    // The URL and label are held as MutableState objects, and not only as delegated vars, because
    // the season and episode item builders receive these objects and can set the playing episode
    // themselves.
    val episodeUrlState = remember { mutableStateOf<String?>(null) }
    var currentEpisodeUrl by episodeUrlState
    val episodeTitleState = remember { mutableStateOf<String?>(null) }
    var currentEpisodeLabel by episodeTitleState
    // Only the effect below reads or clears this flag, and that effect opens fullscreen when the
    // flag turns true.
    var shouldOpenFullscreen by remember { mutableStateOf(false) }
    // Moves to the next (true) or previous (false) episode across all seasons
    val playAdjacentEpisode: (Boolean) -> Unit = { forward ->
        val seasonNums = (state.infoResponse?.seasons ?: emptyList()).mapNotNull { it.seasonNumber }.sorted()
        val all = seasonNums.flatMap { sn -> state.infoResponse?.episodes?.get(sn.toString()) ?: emptyList() }
        val idx = all.indexOfFirst { ep -> viewModel.xtreamRepo.getEpisodeStreamUrl(ep.id ?: "", ep.containerExtension ?: "mp4") == currentEpisodeUrl }
        if (idx != -1) {
            // Example: seasons listed as 3, 1, 2 sort to 1, 2, 3; if season 1 has 10 episodes and
            // the current one is at flat index 9, forward gives 10, the first episode of season 2,
            // and backward gives 8.
            val target = if (forward) idx + 1 else idx - 1
            // At either end of the flattened list the move is ignored, so the first and last
            // episodes do not wrap around. If the current URL matches no episode, idx is -1 and
            // nothing happens either.
            if (target >= 0 && target < all.size) {
                val next = all[target]
                // Finds the season whose episode list contains the target id. This lets the season
                // row follow a move across a season border, and the selected season is used when
                // no match is found.
                val seasonNum = state.infoResponse?.seasons?.firstOrNull { season ->
                    state.infoResponse?.episodes?.get(season.seasonNumber.toString())?.any { it.id == next.id } == true
                }?.seasonNumber ?: state.selectedSeasonNum
                if (seasonNum != null) {
                    viewModel.selectSeason(seasonNum)
                }
                // The URL is built the same way as in the match above: a missing id becomes an
                // empty string and a missing extension defaults to mp4. Without that, the next
                // lookup would not find this episode again.
                currentEpisodeUrl = viewModel.xtreamRepo.getEpisodeStreamUrl(next.id ?: "", next.containerExtension ?: "mp4")
                currentEpisodeLabel = "S$seasonNum E${next.episodeNum ?: "1"}"
            }
        }
    }
    // No player exists until an episode URL has been chosen; until then the right-hand box shows
    // artwork and a status instead.
    val exoPlayer = if (currentEpisodeUrl != null) {
        rememberExoPlayer(currentEpisodeUrl!!)
    } else null
    // Keyed on the player instance, so each new episode's player gets its own listener. The result
    // returned here is what Compose disposes when the player changes or the modal leaves
    // composition.
    DisposableEffect(exoPlayer) {
        // The listener is built around playAdjacentEpisode, so the player can move the screen to a
        // neighbouring episode.
        val listener = SeriesDetailNextEpisodePlayerListener(playAdjacentEpisode)
        exoPlayer?.addListener(listener)
        RemoveSeriesDetailNextEpisodeListenerOnDispose(exoPlayer, listener)
    }
    val context = LocalContext.current
    val historyRepo = remember { HistoryManager.getInstance(context) }
    // Runs once per opened item. The modality goes to the view model before the details load
    // starts, and the series is logged to history with its poster, else its backdrop, else an
    // empty string.
    LaunchedEffect(item) {
        if (modality != null) {
            viewModel.setModality(modality)
        }
        viewModel.loadSeriesDetails(item)
        val poster = item.poster ?: item.backdrop ?: ""
        historyRepo.addHistoryItem(
            HistoryItem(item.id, "series", item.title, poster, null)
        )
        // The short delay gives the Watch button time to attach its focus requester; requestFocus
        // throws when no node is attached, so failures are swallowed.
        delay(150)
        try { focusRequester.requestFocus() } catch (_: Exception) {}
    }
    // Picks the first episode of the selected season, but only while nothing is playing. Once a
    // URL is set, later season changes here leave playback alone; switching episodes then goes
    // through the item builders or playAdjacentEpisode.
    LaunchedEffect(state.infoResponse, state.selectedSeasonNum) {
        if (currentEpisodeUrl == null && state.infoResponse != null && state.selectedSeasonNum != null) {
            val firstEp = state.infoResponse?.episodes?.get(state.selectedSeasonNum.toString())?.firstOrNull()
            if (firstEp != null) {
                currentEpisodeUrl = viewModel.xtreamRepo.getEpisodeStreamUrl(firstEp.id ?: "", firstEp.containerExtension ?: "mp4")
                currentEpisodeLabel = "S${state.selectedSeasonNum} E${firstEp.episodeNum ?: "1"}"
            }
        }
    }
    // A duration of zero or less means the player does not yet know the length, so nothing is
    // written. Otherwise the position and duration are stored with the current episode URL and
    // label under the series id.
    val saveProgress = {
        if (exoPlayer != null && exoPlayer.duration > 0L) {
            historyRepo.updatePlaybackPosition(
                item.id,
                "series",
                exoPlayer.currentPosition,
                exoPlayer.duration,
                currentEpisodeUrl,
                currentEpisodeLabel
            )
        }
    }
    // Decides where the player box is drawn and which back handler is live. The details column is
    // only composed while this is false.
    var playerFullscreen by remember { mutableStateOf(false) }
    // Runs once for the modal's lifetime and hands the parent's fullscreen callback to the dispose
    // result, so the parent is reachable again when the modal leaves composition.
    DisposableEffect(Unit) {
        ExitSeriesDetailFullscreenOnDispose(onFullscreenChanged)
    }
    // Reports every change to the parent, including the initial false. On leaving fullscreen, the
    // Watch button is composed again, so the 100 ms wait lets its focus requester attach before
    // focus is requested.
    LaunchedEffect(playerFullscreen) {
        onFullscreenChanged(playerFullscreen)
        if (playerFullscreen) return@LaunchedEffect
        delay(100)
        try { focusRequester.requestFocus() } catch (_: Exception) {}
    }
    // Only one of the two handlers is enabled at a time. In fullscreen, back only returns to the
    // mini player; otherwise it saves progress and then closes, so the position is recorded before
    // the caller removes the modal.
    BackHandler(enabled = playerFullscreen) {
        playerFullscreen = false
    }
    BackHandler(enabled = !playerFullscreen) {
        saveProgress()
        onClose()
    }
    // Fullscreen needs both a player and a URL. While the episode link is still being resolved, a
    // short wait toast is shown instead.
    val openFullscreen = {
        if (exoPlayer != null && currentEpisodeUrl != null) {
            playerFullscreen = true
        } else {
            Toast.makeText(context, "Aguarde, carregando link do epis\u00f3dio...", Toast.LENGTH_SHORT).show()
        }
    }
    // The flag is cleared before openFullscreen runs. Writing state does not suspend, so
    // openFullscreen still runs in this coroutine, even though the changed key will restart the
    // effect on the next recomposition.
    LaunchedEffect(shouldOpenFullscreen) {
        if (shouldOpenFullscreen) {
            delay(200)
            shouldOpenFullscreen = false
            openFullscreen()
        }
    }
    // Children stack in order: backdrop, scrim and details first, then the player box last, so the
    // mini player sits above the reserved placeholder in the right column.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF0C0F12))
    ) {
        if (!playerFullscreen) {
            // The backdrop is mirrored horizontally by the negative X scale and dimmed to 40%
            // opacity.
            val backdrop = seriesItem.backdrop ?: seriesItem.poster
            if (!backdrop.isNullOrEmpty()) {
                AsyncImage(
                    model = backdrop,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxSize()
                        .graphicsLayer(scaleX = -1f),
                    contentScale = ContentScale.Crop,
                    alpha = 0.4f
                )
            }
            // A scrim darkens from top to bottom over the backdrop, so the light text stays
            // readable.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                Color.Black.copy(alpha = 0.55f),
                                Color(0xFF0C0F12).copy(alpha = 0.95f)
                            )
                        )
                    )
            )
            // The whole details area scrolls vertically, so long season and episode sections stay
            // reachable. Its top and end padding of 16 and 32 dp match the padding given to the
            // mini player below.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(start = 32.dp, top = 16.dp, end = 32.dp, bottom = 12.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(32.dp)
                ) {
                    Column(modifier = Modifier.weight(0.5f).padding(end = 16.dp)) {
                        // The year is appended only when it is positive, so a zero or missing year
                        // leaves just the title.
                        val titleText = seriesItem.title + " " + (if (seriesItem.year > 0) " - ${seriesItem.year}" else "")
                        Text(
                            text = titleText,
                            color = Color.White,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )

                        Spacer(modifier = Modifier.height(6.dp))

                        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            MetaRow("Dire\u00e7\u00e3o:", seriesItem.director ?: "Desconhecido")
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                                Text(
                                    text = "Dura\u00e7\u00e3o:",
                                    color = Color.White,
                                    fontSize = 10.sp,
                                    fontWeight = FontWeight.Bold,
                                    modifier = Modifier.width(50.dp)
                                )
                                // A non-empty duration is shown in a rounded chip; null or empty
                                // falls back to plain text.
                                if (!seriesItem.duration.isNullOrEmpty()) {
                                    Box(
                                        modifier = Modifier
                                            .clip(RoundedCornerShape(16.dp))
                                            .background(Color(0xFF1E262C))
                                            .padding(horizontal = 8.dp, vertical = 2.dp)
                                    ) {
                                        Text(text = seriesItem.duration, color = Color.LightGray, fontSize = 9.sp)
                                    }
                                } else {
                                    Text(text = "Desconhecido", color = Color.LightGray, fontSize = 10.sp)
                                }
                            }
                            // Genre and cast lists are joined with commas. A null or empty list
                            // falls back to the same placeholder text.
                            MetaRow("G\u00eanero:", seriesItem.genre?.takeIf { it.isNotEmpty() }?.joinToString(", ") ?: "Desconhecido")
                            MetaRow("Elenco:", seriesItem.cast?.takeIf { it.isNotEmpty() }?.joinToString(", ") ?: "Desconhecido")
                        }

                        Spacer(modifier = Modifier.height(8.dp))

                        Text(text = "Sinopse", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        Spacer(modifier = Modifier.height(2.dp))
                        // A missing synopsis is replaced by a fixed message, and long text is cut
                        // after four lines.
                        Text(
                            text = seriesItem.description ?: "Nenhuma sinopse dispon\u00edvel.",
                            color = Color.LightGray,
                            fontSize = 10.sp,
                            lineHeight = 14.sp,
                            maxLines = 4,
                            overflow = TextOverflow.Ellipsis
                        )
                    }

                    Column(
                        modifier = Modifier.weight(0.5f),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // Keeps room for the mini player drawn on top of this area
                        Box(
                            modifier = Modifier
                                .fillMaxWidth()
                                .aspectRatio(16f / 9f)
                        )

                        Spacer(modifier = Modifier.height(8.dp))

                        // A minimum height keeps the action row from collapsing, and the buttons
                        // are centred with 4 dp gaps.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .defaultMinSize(minHeight = 40.dp),
                            horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
                            verticalAlignment = Alignment.Top
                        ) {
                            // This button carries the modal's focus requester, so every focus
                            // request above lands on Watch.
                            TouchFriendlyTvSurface(
                                onClick = { openFullscreen() },
                                modifier = Modifier.focusRequester(focusRequester),
                                shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(6.dp)),
                                colors = ClickableSurfaceDefaults.colors(
                                    containerColor = Color(0xFF1E1E1E).copy(alpha = 0.72f),
                                    contentColor = Color.White,
                                    focusedContainerColor = Color(0xFF8EE000).copy(alpha = 0.15f),
                                    focusedContentColor = Color(0xFF8EE000)
                                ),
                                border = ClickableSurfaceDefaults.border(
                                    border = Border(
                                        border = BorderStroke(1.dp, Color.White.copy(alpha = 0.22f)),
                                        shape = RoundedCornerShape(6.dp)
                                    ),
                                    focusedBorder = Border(
                                        border = BorderStroke(2.dp, Color(0xFF8EE000)),
                                        shape = RoundedCornerShape(6.dp)
                                    )
                                )
                            ) {
                                Row(
                                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                                ) {
                                    Icon(
                                        imageVector = Icons.Default.PlayArrow,
                                        contentDescription = null,
                                        modifier = Modifier.size(14.dp),
                                        tint = Color.White
                                    )
                                    Text(text = "Assistir", color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                                }
                            }
                            TouchFriendlyTvSurface(
                                onClick = {},
                                shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(6.dp)),
                                colors = ClickableSurfaceDefaults.colors(
                                    containerColor = Color(0xFF1E1E1E).copy(alpha = 0.72f),
                                    contentColor = Color.White,
                                    focusedContainerColor = Color(0xFF8EE000).copy(alpha = 0.15f),
                                    focusedContentColor = Color(0xFF8EE000)
                                ),
                                border = ClickableSurfaceDefaults.border(
                                    border = Border(
                                        border = BorderStroke(1.dp, Color.White.copy(alpha = 0.22f)),
                                        shape = RoundedCornerShape(6.dp)
                                    ),
                                    focusedBorder = Border(
                                        border = BorderStroke(2.dp, Color(0xFF8EE000)),
                                        shape = RoundedCornerShape(6.dp)
                                    )
                                )
                            ) {
                                Row(
                                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                                ) {
                                    Text(text = "Trailer", color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                                }
                            }
                            // The heart icon, its colour and the label all follow
                            // state.isFavorite, so they change once the view model updates its
                            // state after the toggle.
                            TouchFriendlyTvSurface(
                                onClick = { viewModel.toggleFavorite() },
                                shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(6.dp)),
                                colors = ClickableSurfaceDefaults.colors(
                                    containerColor = Color(0xFF1E1E1E).copy(alpha = 0.72f),
                                    contentColor = Color.White,
                                    focusedContainerColor = Color(0xFF8EE000).copy(alpha = 0.15f),
                                    focusedContentColor = Color(0xFF8EE000)
                                ),
                                border = ClickableSurfaceDefaults.border(
                                    border = Border(
                                        border = BorderStroke(1.dp, Color.White.copy(alpha = 0.22f)),
                                        shape = RoundedCornerShape(6.dp)
                                    ),
                                    focusedBorder = Border(
                                        border = BorderStroke(2.dp, Color(0xFF8EE000)),
                                        shape = RoundedCornerShape(6.dp)
                                    )
                                )
                            ) {
                                Row(
                                    modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                                ) {
                                    Icon(
                                        imageVector = if (state.isFavorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                                        contentDescription = null,
                                        modifier = Modifier.size(14.dp),
                                        tint = if (state.isFavorite) Color(0xFFE74C3C) else Color.White
                                    )
                                    Text(text = if (state.isFavorite) "Favorito" else "Favoritar", color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                                }
                            }
                        }
                    }
                }

                // The whole seasons and episodes section is left out while the info response has
                // no seasons.
                val seasons = state.infoResponse?.seasons ?: emptyList()
                if (seasons.isNotEmpty()) {
                    // This list state and coroutine scope are created here and shared with the
                    // item builders of all three rows.
                    val seasonListState = rememberLazyListState()
                    val coroutineScope = rememberCoroutineScope()
                    Text(
                        text = "Temporadas",
                        modifier = Modifier.padding(bottom = 4.dp),
                        color = Color.White,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                    LazyRow(
                        state = seasonListState,
                        contentPadding = PaddingValues(end = 32.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Arguments are positional: the count, no keys, and a content type built
                        // from the seasons. The builder returns a function of the LazyItemScope
                        // and index, which is invoked at once.
                        items(
                            seasons.size,
                            null,
                            SeriesDetailSeasonNoContentType(seasons)
                        ) { index ->
                            SeriesDetailSeasonItemContent(
                                seasons,
                                viewModel,
                                seriesState,
                                coroutineScope,
                                seasonListState,
                                episodeUrlState,
                                episodeTitleState
                            )(this, index)
                        }
                    }
                    Spacer(modifier = Modifier.height(12.dp))

                    // Episodes are looked up by the season number converted to a string. A missing
                    // key or missing info gives an empty list, and the empty-state text is shown.
                    val episodes = state.infoResponse?.episodes?.get(state.selectedSeasonNum.toString()) ?: emptyList()
                    // Keyed on the selected season, so switching season resets the page back to
                    // the first chunk.
                    val chunkIndexState = remember(state.selectedSeasonNum) { mutableStateOf(0) }
                    val selectedChunk by chunkIndexState
                    if (episodes.isNotEmpty()) {
                        // Example: 45 episodes split into pages of 20, 20 and 5. The page row
                        // appears only when there is more than one page, so 20 or fewer episodes
                        // show without it.
                        val chunks = episodes.chunked(20)
                        if (chunks.size > 1) {
                            val chunkListState = rememberLazyListState()
                            LazyRow(
                                state = chunkListState,
                                contentPadding = PaddingValues(end = 32.dp, bottom = 12.dp),
                                horizontalArrangement = Arrangement.spacedBy(8.dp)
                            ) {
                                // The page builder gets the chunk index state and can change which
                                // page of 20 is listed below.
                                items(
                                    chunks.size,
                                    null,
                                    SeriesDetailEpisodePageNoContentType(chunks)
                                ) { index ->
                                    SeriesDetailEpisodePageItemContent(
                                        chunks,
                                        episodes,
                                        chunkIndexState,
                                        coroutineScope,
                                        chunkListState
                                    )(this, index)
                                }
                            }
                        }
                        Text(
                            text = "Epis\u00f3dios",
                            modifier = Modifier.padding(bottom = 4.dp),
                            color = Color.White,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.Bold
                        )
                        // getOrNull turns an out-of-range page index into an empty row instead of
                        // a crash.
                        val visibleEpisodes = chunks.getOrNull(selectedChunk) ?: emptyList()
                        val episodeListState = rememberLazyListState()
                        LazyRow(
                            state = episodeListState,
                            contentPadding = PaddingValues(end = 32.dp),
                            horizontalArrangement = Arrangement.spacedBy(12.dp)
                        ) {
                            // Each episode item gets the URL and label states, the series state
                            // and openFullscreen, so picking an episode can change what plays and
                            // can expand the player.
                            items(
                                visibleEpisodes.size,
                                null,
                                SeriesDetailEpisodeNoContentType(visibleEpisodes)
                            ) { index ->
                                SeriesDetailEpisodeItemContent(
                                    visibleEpisodes,
                                    viewModel,
                                    seriesItem,
                                    coroutineScope,
                                    episodeListState,
                                    openFullscreen,
                                    seriesState,
                                    episodeUrlState,
                                    episodeTitleState
                                )(this, index)
                            }
                        }
                    } else {
                        // Shown when the selected season has no episodes.
                        Text(text = "Nenhum epis\u00f3dio encontrado.", color = Color.Gray, fontSize = 12.sp)
                    }
                }
            }
        }

        // In fullscreen, the box fills the screen on a raised z-index above everything else. In
        // the mini layout, it is pinned top-end with the same 16 and 32 dp padding as the column,
        // at 44% of the width and in 16:9.
        val playerModifier = if (playerFullscreen) {
            Modifier
                .fillMaxSize()
                .zIndex(10f)
                .background(Color.Black)
        } else {
            Modifier
                .align(Alignment.TopEnd)
                .padding(top = 16.dp, end = 32.dp)
                .fillMaxWidth(0.44f)
                .aspectRatio(16f / 9f)
                .clip(RectangleShape)
                .background(Color.Black)
                .pointerInput(Unit) {
                    // Tapping the mini player takes the same path as the Watch button, including
                    // the wait toast when no player is ready.
                    detectTapGestures(
                        onTap = { openFullscreen() }
                    )
                }
        }
        Box(modifier = playerModifier) {
            if (exoPlayer != null) {
                // The buffering flag lives in a state object that the player listener writes, so
                // the spinner below recomposes when it changes.
                val isBufferingState = remember { mutableStateOf(false) }
                val isBuffering by isBufferingState
                // Keyed on the player, so the buffering listener moves to each new episode's
                // player and is removed by the dispose result.
                DisposableEffect(exoPlayer) {
                    val listener = SeriesDetailBufferingPlayerListener(isBufferingState)
                    exoPlayer.addListener(listener)
                    RemoveSeriesDetailBufferingListenerOnDispose(exoPlayer, listener)
                }
                // The factory runs only once, so update reassigns the player when a new episode
                // produces a new instance.
                AndroidView(
                    factory = { ctx ->
                        PlayerView(ctx).apply {
                            player = exoPlayer
                            // Built-in controls and the buffering indicator are turned off. The
                            // overlay and spinner in this file stand in for them.
                            useController = false
                            setShowBuffering(PlayerView.SHOW_BUFFERING_NEVER)
                            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                            // The view and its children cannot take focus, so D-pad focus stays on
                            // the Compose buttons instead of moving into the player view.
                            isFocusable = false
                            isFocusableInTouchMode = false
                            descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                            layoutParams = FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                        }
                    },
                    modifier = Modifier.fillMaxSize(),
                    update = { view ->
                        if (view.player != exoPlayer) {
                            view.player = exoPlayer
                        }
                    }
                )
                // The spinner appears only in the mini player; in fullscreen the overlay is drawn
                // instead.
                if (isBuffering && !playerFullscreen) {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Color.Black.copy(alpha = 0.4f)),
                        contentAlignment = Alignment.Center
                    ) {
                        // Each 16 ms the angle grows by 6 degrees, so one full turn takes 60
                        // steps, about 0.96 s. The modulo keeps the value within 0 to 360.
                        var rotation by remember { mutableFloatStateOf(0f) }
                        LaunchedEffect(Unit) {
                            while (isActive) {
                                rotation = (rotation + 6f) % 360f
                                delay(16)
                            }
                        }
                        Canvas(
                            modifier = Modifier
                                .size(48.dp)
                                .rotate(rotation)
                        ) {
                            // A 270-degree arc leaves a quarter gap, which makes the rotation
                            // visible.
                            drawArc(
                                color = Color(0xFF00B8B4),
                                startAngle = 0f,
                                sweepAngle = 270f,
                                useCenter = false,
                                style = Stroke(width = 4.dp.toPx(), cap = StrokeCap.Round)
                            )
                        }
                    }
                }
                // The overlay title joins the series title and the episode label, for example
                // "Title - S2 E3". Its close callback only leaves fullscreen.
                if (playerFullscreen) {
                    CustomPlayerOverlay(
                        exoPlayer,
                        seriesItem.title + (if (currentEpisodeLabel != null) " - $currentEpisodeLabel" else ""),
                        { playerFullscreen = false },
                        modifier = Modifier
                            .fillMaxSize()
                            .zIndex(11f)
                    )
                }
            } else {
                // Until a player exists, the box shows the series artwork under a half-dark scrim.
                AsyncImage(
                    model = seriesItem.backdrop ?: seriesItem.poster,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.5f)),
                    contentAlignment = Alignment.Center
                ) {
                    // Loading takes priority over an error. When neither applies and no URL is
                    // chosen yet, a spinner is still shown; with none of these, only the scrim is
                    // drawn.
                    if (state.isLoading) {
                        CircularProgressIndicator(color = Color(0xFF0F9D8A))
                    } else if (!state.error.isNullOrEmpty()) {
                        Text(text = "S\u00e9rie indispon\u00edvel", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    } else if (currentEpisodeUrl == null) {
                        CircularProgressIndicator(color = Color(0xFF0F9D8A))
                    }
                }
            }
        }
    }
}

/**
 * Draws one label and value line of the metadata block. The fixed 50 dp label width lines up the
 * values, and the top alignment keeps the label at the first line when a value wraps.
 */
@Composable
private fun MetaRow(label: String, value: String) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        Text(
            text = label,
            color = Color.White,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.width(50.dp)
        )
        Text(text = value, color = Color.LightGray, fontSize = 10.sp, lineHeight = 14.sp)
    }
}
