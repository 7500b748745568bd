/*
 * Shows the karaoke catalogue as two panes with a modal over them, all driven by
 * KaraokeViewModel.state. The genre column and the clip grid are rebuilt from that state's genres
 * and clips. The genre rows receive the view model, the state holder itself and the grid's focus
 * requester. A clip click only sets the local openClip. The modal is drawn over both panes while
 * openClip is non-null and is closed by clearing it. Clicks on related clips reuse the same
 * callback, so they replace the open clip in place.
 */
package com.example.unitvplusnative.ui.karaoke

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.unitvplusnative.models.KaraokeClip
import com.example.unitvplusnative.models.KaraokeGenre

/**
 * The karaoke tab: the genres ("Favoritos" first) on the left, the selected genre's clips in a grid
 * on the right. A clip opens KaraokeDetailModal, with the genre's other clips as related ones and
 * its favourite toggle.
 */
@Composable
fun KaraokeScreen(viewModel: KaraokeViewModel = viewModel()) {
    // The State object is kept, not just its value, because KaraokeGenreRow is handed it below;
    // the delegate on the next line reads the same state for this composable.
    val stateDelegate = viewModel.state.collectAsState()
    val state by stateDelegate
    val selectedGenreFocusRequester = remember { FocusRequester() }
    val gridFocusRequester = remember { FocusRequester() }
    var openClip by remember { mutableStateOf<KaraokeClip?>(null) }
    // Remembered with no key, so the grid items and the modal get the same lambda on every
    // recomposition; it writes openClip through the delegated var.
    val onClipClick: (KaraokeClip) -> Unit = remember { { clip -> openClip = clip } }

    // Focus starts on the selected genre once the genres have loaded.
    LaunchedEffect(state.selectedGenre != null) {
        // The effect is keyed on the boolean, not on the genre, so it reruns only when the
        // selection goes from null to set or back; picking another genre later does not pull
        // focus. requestFocus throws if the requester is not yet attached to a composed node, and
        // that is swallowed, leaving focus where it was.
        if (state.selectedGenre != null) try { selectedGenreFocusRequester.requestFocus() } catch (_: Exception) {}
    }

    Box(modifier = Modifier.fillMaxSize()) {
        Row(modifier = Modifier.fillMaxSize().padding(start = 32.dp, top = 16.dp, end = 32.dp, bottom = 16.dp)) {
            val genres = state.genres
            LazyColumn(
                modifier = Modifier.width(240.dp).fillMaxHeight(),
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                // The header is item 0 of this LazyColumn, so genre rows sit one position lower in
                // the list, while genreRow still gets indices counted from 0 within the items
                // block.
                item(content = ComposableSingletonsKaraokeScreen.genresHeader)
                val genreRow = KaraokeGenreRow(
                    genres, selectedGenreFocusRequester, viewModel, stateDelegate, gridFocusRequester,
                )
                // Keys are genre paths, so paths must be unique among genres, since a lazy list
                // rejects duplicate keys. The key function gets the genre untyped, hence the cast.
                items(
                    genres.size,
                    KaraokeGenreItemKey({ _, genre -> (genre as KaraokeGenre).path }, genres),
                    KaraokeGenreNoContentType(genres),
                ) { index -> genreRow(this, index) }
            }

            Spacer(modifier = Modifier.width(32.dp))

            // weight(1f) gives this pane all the width left after the 240 dp genre column, the 32
            // dp spacer and the Row's padding.
            Box(modifier = Modifier.weight(1f).fillMaxHeight()) {
                val clips = state.clips
                // Loading is checked before error, and error before content, so an error stays
                // hidden while a load runs; an empty clip list with no error shows an empty grid.
                when {
                    state.isLoading -> CircularProgressIndicator(modifier = Modifier.align(Alignment.Center), color = Color(0xFFE040FB))
                    state.error != null -> Text(state.error!!, modifier = Modifier.align(Alignment.Center), color = Color.Red, fontSize = 18.sp)
                    else -> LazyVerticalGrid(
                        columns = GridCells.Fixed(4),
                        modifier = Modifier.fillMaxSize().focusRequester(gridFocusRequester),
                        contentPadding = PaddingValues(bottom = 32.dp),
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                    ) {
                        // ClipItem is an extension on the KaraokeClipItems value, which is why the
                        // item lambda below brings it into scope with with(clipItems).
                        val clipItems = KaraokeClipItems(clips, onClipClick)
                        // Each clip is keyed by its url, so urls must be unique within clips.
                        // Every clip spans one of the four fixed columns, so 10 clips, for
                        // example, fill rows of 4, 4 and 2.
                        items(
                            clips.size,
                            KaraokeClipItemKey({ (it as KaraokeClip).url }, clips),
                            KaraokeClipItemSpan({ _, _ -> GridItemSpan(1) }, clips),
                            KaraokeItemContentType(KaraokeClipNoContentType, clips),
                        ) { index -> with(clipItems) { ClipItem(index) } }
                    }
                }
            }
        }

        // relatedClips is the whole current clip list, the open clip included. isFavorite is asked
        // of the view model by the clip's url each time this block recomposes, and
        // onToggleFavorite acts on the open clip.
        openClip?.let { clip ->
            KaraokeDetailModal(
                clip = clip,
                currentGenre = state.selectedGenre,
                relatedClips = state.clips,
                isFavorite = viewModel.isFavorite(clip.url),
                onToggleFavorite = { viewModel.toggleFavorite(clip) },
                onClose = { openClip = null },
                onRelatedClipClick = onClipClick,
            )
        }
    }
}
