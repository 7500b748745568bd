/*
 * Shows a film's detail page over a dimmed backdrop, with one player Box that is either inset at
 * the top right or fills the screen, depending on the local playerFullscreen flag. The player
 * exists only once the view model's state carries the full item with a stream URL. Before that,
 * the Box shows the backdrop with a spinner, or an unavailable message once state.error is set.
 * Two BackHandlers split Back between leaving full screen and closing the modal after saving
 * progress.
 */
package com.example.unitvplusnative.ui.vod

import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.vector.ImageVector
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

/**
 * A film's details, laid out like SeriesDetailModal: the full info from VodDetailViewModel, the
 * film in the modal's own player (tap or Assistir for full screen, reported through
 * onFullscreenChanged), the favourite toggle and related films. The film enters the history on
 * open and its position is saved on Back.
 */
@Composable
fun VodDetailModal(
    item: VodItem,
    onClose: () -> Unit,
    onRelatedItemClick: (VodItem) -> Unit,
    modality: String? = null,
    modalFocusRequester: FocusRequester? = null,
    onFullscreenChanged: (Boolean) -> Unit = {},
    viewModel: VodDetailViewModel = viewModel(key = item.id)
) {
    // collectAsState recomposes the page on each state change: the loaded item, favourite flag,
    // related films and error.
    val state by viewModel.state.collectAsState()
    // Until loadItemDetails fills fullItem, the page shows the fields of the item passed in.
    val movie = state.fullItem ?: item
    // A requester passed in by the caller lets the parent move focus into the modal; otherwise a
    // remembered one keeps its identity across recompositions.
    val focusRequester = modalFocusRequester ?: remember { FocusRequester() }
    // The film's URL comes with its details; until then the player area shows the backdrop.
    val streamUrl = state.fullItem?.streamUrl
    // A null exoPlayer marks the film as not ready everywhere on the page: saveProgress skips,
    // openFullscreen shows a toast, and the player Box shows the backdrop.
    val exoPlayer = if (streamUrl != null) rememberExoPlayer(streamUrl) else null
    val context = LocalContext.current
    val historyRepo = remember { HistoryManager.getInstance(context) }
    // Keyed on item, so opening a different film reruns modality, details loading, the history
    // entry and focus, while recompositions with the same item do not.
    LaunchedEffect(item) {
        if (modality != null) {
            viewModel.setModality(modality)
        }
        viewModel.loadItemDetails(item)
        // The entry is written from the item passed in, before any playback, and its image falls
        // back from poster to backdrop to an empty string.
        historyRepo.addHistoryItem(HistoryItem(item.id, "movie", item.title, item.poster ?: item.backdrop ?: "", null))
        // The delay lets the Assistir button attach its requester first; requestFocus throws if
        // the requester is not attached, and that failure is ignored.
        delay(150)
        try { focusRequester.requestFocus() } catch (_: Exception) {}
    }
    // Saves only when a player exists and reports a positive duration, so an unknown or unset
    // duration writes nothing.
    val saveProgress = {
        if (exoPlayer != null && exoPlayer.duration > 0L) {
            historyRepo.updatePlaybackPosition(item.id, "movie", exoPlayer.currentPosition, exoPlayer.duration, streamUrl)
        }
    }
    // This flag picks the player Box's modifier, decides whether the detail content is composed
    // and chooses which BackHandler is active.
    var playerFullscreen by remember { mutableStateOf(false) }
    // Keyed on Unit, so its result is created once and disposed only when the modal leaves
    // composition.
    DisposableEffect(Unit) {
        ExitVodDetailFullscreenOnDispose(onFullscreenChanged)
    }
    // Reports every value of the flag upward, including the first false. After leaving full
    // screen, focus goes back to the requester 100 ms later, once the detail content with the
    // button is composed again.
    LaunchedEffect(playerFullscreen) {
        onFullscreenChanged(playerFullscreen)
        if (playerFullscreen) return@LaunchedEffect
        delay(100)
        try { focusRequester.requestFocus() } catch (_: Exception) {}
    }
    // Only one of the two handlers is enabled at a time; in full screen, Back returns to the
    // inline player without saving or closing.
    BackHandler(enabled = playerFullscreen) {
        playerFullscreen = false
    }
    // Saving comes before onClose, while the player is still there to read position and duration
    // from.
    BackHandler(enabled = !playerFullscreen) {
        saveProgress()
        onClose()
    }
    // Shared by the Assistir button and a tap on the inline player.
    val openFullscreen = {
        if (exoPlayer != null) {
            playerFullscreen = true
        } else {
            Toast.makeText(context, "Aguarde, carregando o filme...", Toast.LENGTH_SHORT).show()
        }
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF0C0F12))
    ) {
        // The detail content leaves composition in full screen, so its scroll position and the
        // related row's list state start over when it comes back.
        if (!playerFullscreen) {
            val backdrop = movie.backdrop ?: movie.poster
            // If both the backdrop and the poster are missing or empty, only the plain background
            // colour shows.
            if (!backdrop.isNullOrEmpty()) {
                AsyncImage(
                    model = backdrop,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                    alpha = 0.4f
                )
            }
            // Darkens from 55% black at the top to the nearly opaque page colour at the bottom.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Brush.verticalGradient(listOf(Color.Black.copy(alpha = 0.55f), Color(0xFF0C0F12).copy(alpha = 0.95f))))
            )
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(start = 32.dp, top = 16.dp, end = 32.dp, bottom = 12.dp)
            ) {
                // Two equal-weight columns: the text on the left, and on the right a 16:9 spacer
                // that the separately drawn player covers, with the buttons under it.
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(32.dp)) {
                    Column(modifier = Modifier.weight(0.5f).padding(end = 16.dp)) {
                        // A year of 0 or less is treated as unknown and left out of the title.
                        Text(
                            text = movie.title + (if (movie.year > 0) " - ${movie.year}" else ""),
                            color = Color.White,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Bold,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                        Spacer(modifier = Modifier.height(6.dp))
                        Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                            DetailRow("Dire\u00e7\u00e3o:", movie.director ?: "Desconhecido")
                            DetailRow("Dura\u00e7\u00e3o:", movie.duration ?: "Desconhecido")
                            // Null and empty lists both fall back to the unknown text; otherwise
                            // the entries are joined with commas.
                            DetailRow("G\u00eanero:", movie.genre?.takeIf { it.isNotEmpty() }?.joinToString(", ") ?: "Desconhecido")
                            DetailRow("Elenco:", movie.cast?.takeIf { it.isNotEmpty() }?.joinToString(", ") ?: "Desconhecido")
                        }
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(text = "Sinopse", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        Spacer(modifier = Modifier.height(2.dp))
                        Text(
                            text = movie.description ?: "Nenhuma sinopse dispon\u00edvel.",
                            color = Color.LightGray,
                            fontSize = 10.sp,
                            lineHeight = 14.sp,
                            maxLines = 4,
                            overflow = TextOverflow.Ellipsis
                        )
                    }
                    Column(modifier = Modifier.weight(0.5f), horizontalAlignment = Alignment.CenterHorizontally) {
                        // Keeps room for the player drawn on top of this area
                        Box(modifier = Modifier.fillMaxWidth().aspectRatio(16f / 9f))
                        Spacer(modifier = Modifier.height(8.dp))
                        Row(horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally)) {
                            // This button carries the requester that the effects above focus on
                            // open and after leaving full screen.
                            DetailButton(Icons.Default.PlayArrow, "Assistir", Color.White, openFullscreen, Modifier.focusRequester(focusRequester))
                            // Icon, label and tint all follow state.isFavorite, and the toggle
                            // goes through the view model, so the button changes once the state
                            // updates.
                            DetailButton(
                                if (state.isFavorite) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                                if (state.isFavorite) "Favorito" else "Favoritar",
                                if (state.isFavorite) Color(0xFFE74C3C) else Color.White,
                                { viewModel.toggleFavorite() }
                            )
                        }
                    }
                }
                if (state.relatedMovies.isNotEmpty()) {
                    val related = state.relatedMovies
                    val listState = rememberLazyListState()
                    val coroutineScope = rememberCoroutineScope()
                    // The item-content object is rebuilt only when the list, scope, list state or
                    // click callback changes; other recompositions reuse it.
                    val relatedCard = remember(related, coroutineScope, listState, onRelatedItemClick) {
                        VodDetailRelatedItemContent(related, coroutineScope, listState, onRelatedItemClick)
                    }
                    Spacer(modifier = Modifier.height(12.dp))
                    Text(text = "Filmes relacionados", modifier = Modifier.padding(bottom = 4.dp), color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    LazyRow(
                        state = listState,
                        contentPadding = PaddingValues(end = 32.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Keys are the film ids, which LazyRow requires to be unique within the
                        // list.
                        items(
                            related.size,
                            VodDetailRelatedItemKey({ _, film -> film.id }, related),
                            VodDetailRelatedNoContentType(related)
                        ) { index -> relatedCard(this, index) }
                    }
                }
            }
        }

        // One Box holds the player inline and in full screen, so the player view is kept.
        val playerModifier = if (playerFullscreen) {
            // zIndex 10 keeps the full-screen Box above the outer Box's other children.
            Modifier.fillMaxSize().zIndex(10f).background(Color.Black)
        } else {
            // Inline, the Box sits at the top right with the same top and end padding as the
            // content column, 44% of the width in 16:9, over the area the right column's spacer
            // reserves; a tap opens full screen.
            Modifier
                .align(Alignment.TopEnd)
                .padding(top = 16.dp, end = 32.dp)
                .fillMaxWidth(0.44f)
                .aspectRatio(16f / 9f)
                .clip(RectangleShape)
                .background(Color.Black)
                .pointerInput(Unit) { detectTapGestures(onTap = { openFullscreen() }) }
        }
        Box(modifier = playerModifier) {
            if (exoPlayer != null) {
                // Remembered inside the player branch, so the flag starts false each time a player
                // appears.
                val isBufferingState = remember { mutableStateOf(false) }
                val isBuffering by isBufferingState
                // Keyed on the player, so the listener is removed from a player when that player
                // changes or the modal leaves.
                DisposableEffect(exoPlayer) {
                    val listener = VodDetailBufferingPlayerListener(isBufferingState)
                    exoPlayer.addListener(listener)
                    RemoveVodDetailBufferingListenerOnDispose(exoPlayer, listener)
                }
                // update reattaches the player only when the view holds a different one, so
                // recompositions leave the view as it is.
                AndroidView(
                    factory = { ctx ->
                        PlayerView(ctx).apply {
                            player = exoPlayer
                            // The PlayerView only renders video: its controls, buffering spinner
                            // and focus are off, so D-pad focus stays on the Compose buttons and
                            // the overlay.
                            useController = false
                            setShowBuffering(PlayerView.SHOW_BUFFERING_NEVER)
                            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                            isFocusable = false
                            isFocusableInTouchMode = false
                            descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                            layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        }
                    },
                    modifier = Modifier.fillMaxSize(),
                    update = { view -> if (view.player != exoPlayer) view.player = exoPlayer }
                )
                // In full screen this indicator is not drawn.
                if (isBuffering && !playerFullscreen) {
                    Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.4f)), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(modifier = Modifier.size(48.dp), color = Color(0xFF00B8B4))
                    }
                }
                if (playerFullscreen) {
                    // zIndex 11 puts the overlay above the video; the lambda passed to it clears
                    // the flag, returning to the inline player as Back does.
                    CustomPlayerOverlay(exoPlayer, movie.title, { playerFullscreen = false }, modifier = Modifier.fillMaxSize().zIndex(11f))
                }
            } else {
                // Without a player, the Box shows the backdrop, or else the poster, behind a
                // dimming layer.
                AsyncImage(
                    model = movie.backdrop ?: movie.poster,
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
                Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.5f)), contentAlignment = Alignment.Center) {
                    // A non-empty error shows the unavailable text; otherwise loading is taken to
                    // be still in progress.
                    if (!state.error.isNullOrEmpty()) {
                        Text(text = "Filme indispon\u00edvel", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    } else {
                        CircularProgressIndicator(color = Color(0xFF0F9D8A))
                    }
                }
            }
        }
    }
}

/** A label and value row, the label column 50dp wide as in SeriesDetailModal. */
@Composable
private fun DetailRow(label: String, value: String) {
    // The fixed 50dp label width lines the values up in one column, and longer labels wrap within
    // it.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        Text(text = label, color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold, modifier = Modifier.width(50.dp))
        Text(text = value, color = Color.LightGray, fontSize = 10.sp, lineHeight = 14.sp)
    }
}

/** An action button of the detail page, styled as SeriesDetailModal's. */
@Composable
private fun DetailButton(icon: ImageVector, label: String, tint: Color, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Styling is fixed here except the icon's tint, which comes from the caller and gives the
    // favourite its colour, while the label stays white.
    TouchFriendlyTvSurface(
        onClick = onClick,
        modifier = modifier,
        shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(6.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = Color(0xFF1E1E1E).copy(alpha = 0.72f),
            contentColor = Color.White,
            focusedContainerColor = Color(0xFF8EE000).copy(alpha = 0.15f),
            focusedContentColor = Color(0xFF8EE000)
        ),
        border = ClickableSurfaceDefaults.border(
            border = Border(border = BorderStroke(1.dp, Color.White.copy(alpha = 0.22f)), shape = RoundedCornerShape(6.dp)),
            focusedBorder = Border(border = BorderStroke(2.dp, Color(0xFF8EE000)), shape = RoundedCornerShape(6.dp))
        )
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            Icon(imageVector = icon, contentDescription = null, modifier = Modifier.size(14.dp), tint = tint)
            Text(text = label, color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        }
    }
}
