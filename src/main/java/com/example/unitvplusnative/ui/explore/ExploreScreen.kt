/*
 * Builds the Explore tab as a four-column grid of banner cards, with a parental PIN modal that can
 * appear on top of it. The `banners` list sets how many cells there are and what each one shows.
 * `ExploreBannerItemContent` turns each index into a cell. It receives the banners, the
 * tab-navigation callback, the view model's collected state and the modal flag, so a cell can open
 * a tab, show films or raise the modal. `ExploreBannerCard` draws a static image or a gradient.
 * `ExploreMovieCarouselCard` moves through movie posters every four seconds with a crossfade, and
 * falls back to a plain banner card when there are no movies.
 */
package com.example.unitvplusnative.ui.explore

import android.widget.Toast

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.ClickableSurfaceDefaults

import com.example.unitvplusnative.R
import com.example.unitvplusnative.models.VodItem
import com.example.unitvplusnative.ui.components.ParentalPinModal
import com.example.unitvplusnative.ui.components.TouchFriendlyTvSurface

import kotlinx.coroutines.delay

@Composable
fun ExploreScreen(
    viewModel: ExploreViewModel,
    onVodItemClick: (VodItem) -> Unit,
    onSeriesItemClick: (VodItem) -> Unit,
    onNavigateToTab: ((String) -> Unit)? = null,
    focusCategoriesTrigger: Int = 0,
    activeTabFocusRequester: FocusRequester? = null
) {
    val context = LocalContext.current
    val showPinModal = remember { mutableStateOf(false) }
    var showParentalPinModal by showPinModal
    // The collected state gives the "Lançamentos" card its films.
    val exploreUi = viewModel.state.collectAsState()

    // The list is rebuilt on every recomposition, and its order sets the grid positions. With four
    // fixed columns, these four banners fill exactly one row. "lancamentos" has no `imageRes`, so
    // if it is drawn through `ExploreBannerCard` it shows its orange gradient.
    val banners = listOf(
        ExploreBannerItem(
            key = "weather",
            title = "Previsão do Tempo",
            eyebrow = null,
            imageRes = R.drawable.banner_tempo,
            gradientColors = listOf(Color(0xFF0284C7), Color(0xFF0369A1))
        ),
        ExploreBannerItem(
            key = "karaoke",
            title = "Karaoke",
            eyebrow = null,
            imageRes = R.drawable.banner_karaoke,
            gradientColors = listOf(Color(0xFF9C27B0), Color(0xFF4A148C))
        ),
        ExploreBannerItem(
            key = "radio",
            title = "Rádios FM",
            eyebrow = null,
            imageRes = R.drawable.banner_radio,
            gradientColors = listOf(Color(0xFF00E5FF), Color(0xFF005C5A))
        ),
        ExploreBannerItem(
            key = "lancamentos",
            title = "Lançamentos",
            eyebrow = null,
            imageRes = null,
            fallback = false,
            gradientColors = listOf(Color(0xFFF57C00), Color(0xFFE65100))
        )
    )

    // The modal is declared after the grid inside this Box, so when it is shown it draws over the
    // grid.
    Box(modifier = Modifier.fillMaxSize()) {
        LazyVerticalGrid(
            columns = GridCells.Fixed(4),
            modifier = Modifier
                .fillMaxSize()
                .then(
                    if (activeTabFocusRequester != null) {
                        // Pressing up from the grid sends focus to the active tab's requester
                        // instead of leaving it to the default focus search; when no requester is
                        // passed, the default search applies.
                        Modifier.focusProperties { up = activeTabFocusRequester }
                    } else {
                        Modifier
                    }
                ),
            contentPadding = PaddingValues(start = 32.dp, top = 24.dp, end = 32.dp, bottom = 48.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Weather, karaoke and radio open their tabs; "lancamentos" is the films' carousel,
            // which opens the films tab.
            val itemContent = ExploreBannerItemContent(banners, onNavigateToTab, exploreUi, showPinModal)
            // Each index is passed together with the grid item scope, so the item content picks
            // `banners[index]` and draws its own card.
            items(banners.size) { index -> itemContent(this, index) }
        }

        // A protected banner sets the flag; both unlock and dismiss hide the modal again.
        if (showParentalPinModal) {
            // Unlocking only closes the modal and shows a long toast; dismissing only closes it.
            ParentalPinModal(
                onUnlock = {
                    showParentalPinModal = false
                    Toast.makeText(context, "Conteúdo adulto desbloqueado (Em breve)", Toast.LENGTH_LONG).show()
                },
                onDismiss = { showParentalPinModal = false }
            )
        }
    }
}

/**
 * Draws a fixed-ratio card: an aspect ratio of 0.6 means width divided by height, so a cell 180dp
 * wide is 300dp tall. The focused state gets a 15% white tint over a transparent container.
 */
@Composable
fun ExploreBannerCard(
    item: ExploreBannerItem,
    onClick: () -> Unit) {
    TouchFriendlyTvSurface(
            onClick = onClick,
            modifier = Modifier.fillMaxWidth().aspectRatio(0.6f),
            shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(12.dp)),
            colors = ClickableSurfaceDefaults.colors(
                containerColor = Color.Transparent,
                focusedContainerColor = Color.White.copy(alpha = 0.15f)
            )
        ) {
            Box(modifier = Modifier.fillMaxSize()) {
                // Cards with an image resource show it cropped to fill the card; cards without one
                // get a top-to-bottom gradient from the first color to the second.
                if (item.imageRes != null) {
                    Image(
                        painter = painterResource(item.imageRes),
                        contentDescription = item.title,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = androidx.compose.ui.layout.ContentScale.Crop
                    )
                } else {
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(Brush.verticalGradient(item.gradientColors))
                    )
                }
            }
    }
}

/**
 * Shows a rotating "Lançamentos" poster card with a dark overlay, the heading and the current
 * movie's title; the whole card shares one click handler.
 */
@Composable
fun ExploreMovieCarouselCard(
    movies: List<VodItem>,
    onClick: () -> Unit) {
    // With no movies it draws the plain orange banner and returns before any state or effect is
    // created, so no rotation loop runs.
    if (movies.isEmpty()) {
        ExploreBannerCard(
            item = ExploreBannerItem(
                key = "lancamentos",
                title = "Lançamentos",
                eyebrow = null,
                imageRes = null,
                fallback = false,
                gradientColors = listOf(Color(0xFFF57C00), Color(0xFFE65100))
            ),
            onClick = onClick
        )
        return
    }

    var currentIndex by remember { mutableStateOf(0) }

    // The effect is keyed on `movies`, so a new list cancels the running loop and restarts it with
    // a fresh four-second wait. `currentIndex` itself is kept, not reset.
    LaunchedEffect(movies) {
        if (movies.isEmpty()) return@LaunchedEffect
        // Start after 4 seconds
        delay(4000)
        // Keep rotating
        while (true) {
            // With 3 movies, the index goes 0, 1, 2 and then wraps: (2 + 1) % 3 = 0.
            currentIndex = (currentIndex + 1) % movies.size
            delay(4000)
        }
    }

    // The modulo keeps a kept index in range when the list shrinks: an index of 4 with a new list
    // of 3 movies picks 4 % 3 = 1.
    val currentMovie = movies[currentIndex % movies.size]

    // Uses the same surface size, shape and colors as `ExploreBannerCard`, so the carousel lines
    // up with the other grid cells.
    TouchFriendlyTvSurface(
            onClick = onClick,
            modifier = Modifier.fillMaxWidth().aspectRatio(0.6f),
            shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(12.dp)),
            colors = ClickableSurfaceDefaults.colors(
                containerColor = Color.Transparent,
                focusedContainerColor = Color.White.copy(alpha = 0.15f)
            )
        ) {
            // Layers from back to front: the crossfading poster (an 800 ms fade on each change), a
            // gradient that darkens toward the bottom starting 50px down, then the two labels.
            Box(modifier = Modifier.fillMaxSize()) {
                // Crossfade between posters
                Crossfade(
                    targetState = currentMovie,
                    animationSpec = tween(durationMillis = 800)
                ) { movie ->
                    ComposableSingletonsExploreScreen.moviePoster(movie)
                }

                // Dark Gradient Overlay to ensure text readability
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            Brush.verticalGradient(
                                listOf(
                                    Color.Transparent,
                                    Color.Black.copy(alpha = 0.9f)
                                ),
                                startY = 50f
                            )
                        )
                )

                // Text Labels (Bottom)
                Text(
                    text = "Lançamentos",
                    fontWeight = FontWeight.Bold,
                    fontSize = 20.sp,
                    color = Color.White,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = 24.dp)
                )

                // Both labels are aligned to the bottom center. The heading sits 24dp up and this
                // title 6dp up, so the title appears under the heading and is cut to a single
                // line.
                Text(
                    text = currentMovie.title,
                    fontSize = 12.sp,
                    color = Color.White.copy(alpha = 0.7f),
                    maxLines = 1,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(start = 8.dp, end = 8.dp, bottom = 6.dp)
                )
            }
    }
}
