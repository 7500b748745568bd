/*
 * Renders a TV-friendly search page: a header with a return button and a query field, and below it
 * either a prompt or a grid of results. Each edit is sent to SearchViewModel.updateQuery, and the
 * collected state returns the query plus three result lists: live, VOD and series. The mode picks
 * which of those lists reach the grid and which placeholder the field shows. Two shared
 * FocusRequesters link the field to the grid: D-pad down or the IME search action moves focus from
 * the field to the card that holds gridFocusRequester. That card is the first one of the live, VOD
 * or series section, taken in that order and skipping empty lists.
 */
package com.example.unitvplusnative.ui.search

import android.view.KeyEvent as AndroidKeyEvent
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.ExperimentalTvMaterial3Api

import coil3.request.crossfade

import com.example.unitvplusnative.models.Channel
import com.example.unitvplusnative.models.VodItem
import com.example.unitvplusnative.ui.components.TouchFriendlyTvSurface

import kotlinx.coroutines.delay

/**
 * Composable entry point. mode selects the visible sections and the placeholder text. Each click
 * callback receives the tapped Channel or VodItem unchanged. viewModel defaults to the instance
 * that viewModel() returns for the current owner, so the query survives recomposition.
 */
@OptIn(ExperimentalTvMaterial3Api::class, ExperimentalComposeUiApi::class)
@Composable
fun SearchScreen(
    mode: SearchMode,
    onClose: () -> Unit,
    onVodItemClick: (VodItem) -> Unit,
    onSeriesItemClick: (VodItem) -> Unit,
    onLiveStreamClick: (Channel) -> Unit,
    viewModel: SearchViewModel = viewModel()
) {
    // Each emission of the view model's state recomposes the screen. query and all three result
    // lists are read from this single snapshot, so they are always consistent with each other.
    val state by viewModel.state.collectAsState()
    // Both requesters are remembered so the same objects survive recomposition. Otherwise the
    // field's focusProperties and the card that carries gridFocusRequester would point at
    // different instances.
    val searchFocusRequester = remember { FocusRequester() }
    val gridFocusRequester = remember { FocusRequester() }
    // May be null when no software keyboard controller is available, which is why every use below
    // goes through a safe call.
    val keyboardController = LocalSoftwareKeyboardController.current
    val localFocusManager = LocalFocusManager.current
    
    // Tracks whether the text field holds focus. The pill border reads it to choose its width and
    // color.
    val isFieldFocused = remember { mutableStateOf<Boolean>(false) }
    
    // Back handler registered but disabled
    BackHandler(enabled = false) {
        // Because enabled is false, this callback is not active. A back press is handled by
        // whatever other back callback is registered, and closing from this screen goes through
        // the return button's onClose.
        onClose()
    }

    // Ensure search screen focuses on search field when opened
    LaunchedEffect(Unit) {
        // Clear any previous query
        viewModel.updateQuery("")

        // Keyed on Unit, so the effect runs once each time the screen enters composition. The
        // query was cleared just before this, so the screen opens on the blank-query prompt. The
        // delay gives the field time to be laid out and attached to searchFocusRequester before
        // focus is requested.
        delay(100) // Short delay before requesting focus
        // Any exception from the focus request is dropped. The screen still renders, and the field
        // just starts unfocused.
        try {
            searchFocusRequester.requestFocus()
        } catch (e: Exception) {
        }
    }

    // Vertical stack: the header row first, then either the prompt or the grid filling the rest.
    // There is no bottom padding here because the grid supplies its own 32dp bottom content
    // padding.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF0B0E14))
            .padding(start = 32.dp, top = 24.dp, end = 32.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Header row with the return button on the left and the search pill taking the remaining
        // width.
        Row(modifier = Modifier.fillMaxWidth().padding(bottom = 24.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            
            
            // Return Button
            val isReturnFocused = remember { mutableStateOf<Boolean>(false) }
            // A 40dp square with RoundedCornerShape(50), which is 50 percent corners, so it draws
            // as a circle. Focus changes are mirrored into isReturnFocused so the icon tint can
            // swap.
            TouchFriendlyTvSurface(
                onClick = onClose,
                modifier = Modifier
                    .size(40.dp)
                    .onFocusChanged { isReturnFocused.value = it.isFocused },
                shape = ClickableSurfaceDefaults.shape(
                    shape = RoundedCornerShape(50)
                ),
                colors = ClickableSurfaceDefaults.colors(
                    containerColor = Color.Transparent,
                    focusedContainerColor = Color(0xFF8EE000)
                )
            ) {
                // Centers the arrow inside the circular surface.
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    // The tint switches to the dark background color while the container shows its
                    // focused color, keeping the arrow visible against it. Otherwise the tint is
                    // white on the transparent container.
                    Icon(
                        Icons.Default.ArrowBack,
                        contentDescription = "Voltar",
                        tint = if (isReturnFocused.value) Color(0xFF0B0E14) else Color.White
                    )
                }
            }
            
            // Fixed 16dp gap, so the pill gets the row width minus 40dp + 16dp.
            Spacer(modifier = Modifier.width(16.dp))

            // Search pill. weight(1f) takes the width left in the row, and a 28dp radius on a 56dp
            // height makes fully rounded ends. The modifiers run in order: clip, background,
            // border, then padding. As a result, the border sits on the outer edge and only the
            // content is inset by 24dp.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .height(56.dp)
                    .clip(RoundedCornerShape(28.dp))
                    .background(Color(0xFF003D3B))
                    .border(
                        width = if (isFieldFocused.value) 2.dp else 1.dp,
                        color = if (isFieldFocused.value) Color(0xFF8EE000) else Color.White.copy(alpha = 0.3f),
                        shape = RoundedCornerShape(28.dp)
                    )
                    .padding(horizontal = 24.dp),
                contentAlignment = Alignment.CenterStart
            ) {
                // Places the search icon and the text field side by side, centered vertically.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        imageVector = Icons.Default.Search,
                        contentDescription = "Search",
                        modifier = Modifier.size(24.dp),
                        tint = Color.White.copy(alpha = 0.7f)
                    )
                    // 12dp gap between the icon and the typed text or placeholder.
                    Spacer(modifier = Modifier.width(12.dp))
                    
                    // Controlled field. It displays state.query and forwards every change to
                    // updateQuery, so what appears on screen is whatever the view model sends back
                    // in state.
                    BasicTextField(
                        value = state.query,
                        onValueChange = { 
                            viewModel.updateQuery(it) 
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusRequester(searchFocusRequester)
                            .focusProperties { 
                                // Declares the grid card as the D-pad down target.
                                // moveFocus(FocusDirection.Down) below consults this property.
                                down = gridFocusRequester
                            }
                            .onFocusChanged { focusState ->
                                isFieldFocused.value = focusState.isFocused
                            }
                            .onPreviewKeyEvent { keyEvent ->
                                val native = keyEvent.nativeKeyEvent
                                // Intercepts D-pad down on key-down only, before the text field
                                // handles it, so key-up events pass through untouched. It hides
                                // the keyboard, then tries a directional move. If that fails, it
                                // requests the grid card directly. It returns true to consume the
                                // key, or false when both attempts fail so the key continues to
                                // normal handling.
                                if (native.action == AndroidKeyEvent.ACTION_DOWN && native.keyCode == AndroidKeyEvent.KEYCODE_DPAD_DOWN) {
                                    // Hide keyboard when moving focus down from field to grid
                                    keyboardController?.hide()
                                    // Try relative move first
                                    if (localFocusManager.moveFocus(FocusDirection.Down)) return@onPreviewKeyEvent true
                                    // Explicit fallback, used when the directional move reports
                                    // that nothing took focus.
                                    return@onPreviewKeyEvent try {
                                        // Fallback to explicit request
                                        gridFocusRequester.requestFocus()
                                        true
                                    } catch (e: Exception) {
                                        // Returning false leaves the key unconsumed, so the field
                                        // and its parents still receive it.
                                        false
                                    }
                                }
                                // Every key other than a D-pad down press passes through to the
                                // text field.
                                return@onPreviewKeyEvent false
                            },
                        textStyle = TextStyle(
                            color = Color.White,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.Medium
                        ),
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(
                            imeAction = ImeAction.Search
                        ),
                        keyboardActions = KeyboardActions(
                            onSearch = {
                                // Hide keyboard and move focus down
                                keyboardController?.hide()
                                if (!localFocusManager.moveFocus(FocusDirection.Down)) {
                                    // Same fallback as the D-pad path, used for the IME search
                                    // action. A failure here is ignored and focus stays on the
                                    // field.
                                    try {
                                        gridFocusRequester.requestFocus()
                                    } catch (e: Exception) {
                                    }
                                }
                            }
                        ),
                        cursorBrush = SolidColor(Color.White),
                        decorationBox = { innerTextField ->
                            if (state.query.isEmpty()) {
                                // The placeholder is drawn before innerTextField, so the typed
                                // text would overlay it. It only shows while the query is empty,
                                // and the when covers all four SearchMode values, each with its
                                // own prompt.
                                Text(
                                    text = when (mode) {
                                        // Live channel search prompt.
                                        SearchMode.LIVE -> "Pesquisar Canais..."
                                        // VOD search prompt.
                                        SearchMode.VOD -> "Pesquisar Filmes..."
                                        // Series search prompt.
                                        SearchMode.SERIES -> "Pesquisar Séries..."
                                        // GLOBAL prompt. Note that GLOBAL also includes live
                                        // results in the grid below, although this prompt names
                                        // only films and series.
                                        SearchMode.GLOBAL -> "Pesquisar Filmes e Séries..."
                                    },
                                    color = Color.White.copy(alpha = 0.5f),
                                    fontSize = 18.sp
                                )
                            }
                            innerTextField()
                        }
                    )
                }
            }
        }

        // Results - show all results for the selected mode, no pagination
        if (state.query.isBlank()) {
            // Shown while the query is blank. A whitespace-only query such as "  " hides the field
            // placeholder, because it checks isEmpty, but still shows this prompt instead of the
            // grid, because this branch checks isBlank.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // Centered prompt that fills the space below the header.
                Text(text = "Digite algo para pesquisar...", color = Color.White.copy(alpha = 0.5f), fontSize = 20.sp)
            }
        } else {
            // Adaptive columns use as many cells as fit at a minimum of 140dp, with 16dp spacing.
            // For a 960dp-wide grid, (960 + 16) / (140 + 16) ≈ 6.25 gives 6 columns, each (960 − 5
            // × 16) / 6 ≈ 146.7dp wide. weight(1f) gives the grid all the height left under the
            // header.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(minSize = 140.dp),
                modifier = Modifier.weight(1f).fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                contentPadding = PaddingValues(bottom = 32.dp)
            ) {
                // Filter results by mode to show only requested category
                if (mode == SearchMode.LIVE || mode == SearchMode.GLOBAL) {
                    // The live section appears in LIVE and GLOBAL modes. It comes first, so its
                    // index 0 card always takes gridFocusRequester when the list has items.
                    itemsIndexed(state.liveResults) { index, channel ->
                        val isFirstItem = index == 0

                        // Remembered per item slot and updated from the card's focus callback.
                        val isFocused = remember { mutableStateOf(false) }

                        // Live cards have a fixed 80dp height, unlike the poster cards below,
                        // which derive their height from the column width.
                        androidx.tv.material3.Card(
                            onClick = { onLiveStreamClick(channel) },
                            modifier = Modifier
                                .height(80.dp)
                                .then(
                                    if (isFirstItem) Modifier.focusRequester(gridFocusRequester)
                                    else Modifier
                                )
                                .onFocusChanged {
                                    // Mirrors this card's focus into its isFocused state.
                                    isFocused.value = it.isFocused
                                },
                            colors = androidx.tv.material3.CardDefaults.colors(
                                containerColor = Color(0xFF262626),
                                focusedContainerColor = Color(0xFF262626)
                            ),
                            border = androidx.tv.material3.CardDefaults.border(
                                focusedBorder = androidx.tv.material3.Border(
                                    border = androidx.compose.foundation.BorderStroke(2.dp, Color(0xFFFFC107))
                                )
                            ),
                            scale = androidx.tv.material3.CardDefaults.scale(focusedScale = 1.02f)
                        ) {
                            // Logo on the left and the channel name taking the rest of the card's
                            // width.
                            Row(
                                modifier = Modifier.fillMaxSize().padding(8.dp),
                                verticalAlignment = Alignment.CenterVertically
                            ) {
                                // The decode size is fixed at 64×48dp, converted to whole pixels.
                                // At a density of 2.0 this gives 128×96px, with toInt truncating
                                // any fraction.
                                val context = androidx.compose.ui.platform.LocalContext.current
                                val imageWidth = 64.dp
                                val imageHeight = 48.dp
                                val density = androidx.compose.ui.platform.LocalDensity.current
                                val imageWidthPx = with(density) { imageWidth.toPx().toInt() }
                                val imageHeightPx = with(density) { imageHeight.toPx().toInt() }
                                
                                // The logo URL is the data, the memory cache key and the disk
                                // cache key, so equal URLs share cached bitmaps. Crossfade is off,
                                // and Fit letterboxes the logo inside the 64×48dp box instead of
                                // cropping it.
                                coil3.compose.AsyncImage(
                                    model = coil3.request.ImageRequest.Builder(context)
                                        .data(channel.logo)
                                        .memoryCacheKey(channel.logo)
                                        .diskCacheKey(channel.logo)
                                        .size(width = imageWidthPx, height = imageHeightPx)
                                        .crossfade(false)
                                        .build(),
                                    contentDescription = channel.name,
                                    modifier = Modifier.size(width = imageWidth, height = imageHeight).clip(RoundedCornerShape(4.dp)),
                                    contentScale = ContentScale.Fit,
                                    filterQuality = androidx.compose.ui.graphics.FilterQuality.Low
                                )
                                // 12dp gap between the logo and the name.
                                Spacer(modifier = Modifier.width(12.dp))
                                // weight(1f) lets the name take the card width after the logo.
                                // Anything beyond two lines ends in an ellipsis.
                                Text(
                                    text = channel.name,
                                    color = Color.White,
                                    style = MaterialTheme.typography.titleLarge,
                                    fontWeight = FontWeight.Bold,
                                    maxLines = 2,
                                    overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis,
                                    modifier = Modifier.weight(1f)
                                )
                            }
                        }
                    }
                }

                // The VOD section appears in VOD and GLOBAL modes. Its first card takes
                // gridFocusRequester only when liveResults is empty. For example, in GLOBAL mode
                // with 0 channels and 5 films, the first film card becomes the D-pad down target.
                if (mode == SearchMode.VOD || mode == SearchMode.GLOBAL) {
                    // Each VOD entry becomes a poster card wired to onVodItemClick.
                    itemsIndexed(state.vodResults) { index, item ->
                        val isFirstItem = index == 0 && state.liveResults.isEmpty()
                        // Per-slot focus flag, set from onFocusChanged.
                        val isFocused = remember { mutableStateOf(false) }
                        // aspectRatio(0.66f) sets height = width / 0.66. A 146.7dp column
                        // therefore yields a poster card about 222dp tall.
                        androidx.tv.material3.Card(
                            onClick = { onVodItemClick(item) },
                            modifier = Modifier
                                .aspectRatio(0.66f)
                                .then(
                                    if (isFirstItem) Modifier.focusRequester(gridFocusRequester)
                                    else Modifier
                                )
                                .onFocusChanged { isFocused.value = it.isFocused },
                            colors = androidx.tv.material3.CardDefaults.colors(
                                containerColor = Color(0xFF262626),
                                focusedContainerColor = Color(0xFF262626)
                            ),
                            border = androidx.tv.material3.CardDefaults.border(
                                focusedBorder = androidx.tv.material3.Border(
                                    border = androidx.compose.foundation.BorderStroke(2.dp, Color(0xFFFFC107))
                                )
                            ),
                            scale = androidx.tv.material3.CardDefaults.scale(focusedScale = 1.02f)
                        ) {
                            // Poster on top, title below. The poster's weight(1f) gives it
                            // whatever height the title leaves.
                            Column(modifier = Modifier.fillMaxSize()) {
                                // Context and density are needed to build the image request and to
                                // convert the dp size to pixels.
                                val context = androidx.compose.ui.platform.LocalContext.current
                                val density = androidx.compose.ui.platform.LocalDensity.current
                                // Posters are decoded at a fixed 200×299dp, independent of the
                                // actual cell width. ContentScale.Crop then fills the cell.
                                val imageWidthDp = 200.dp
                                val imageHeightDp = 299.dp
                                // At a density of 1.5, this becomes 300×448px, because 299 × 1.5 =
                                // 448.5 truncates to 448.
                                val imageWidthPx = with(density) { imageWidthDp.toPx().toInt() }
                                val imageHeightPx = with(density) { imageHeightDp.toPx().toInt() }
                                
                                // Cached by poster URL, like the channel logos. When loading
                                // fails, the bundled placeholder drawable is painted instead.
                                coil3.compose.AsyncImage(
                                    model = coil3.request.ImageRequest.Builder(context)
                                        .data(item.poster)
                                        .memoryCacheKey(item.poster)
                                        .diskCacheKey(item.poster)
                                        .size(width = imageWidthPx, height = imageHeightPx)
                                        .crossfade(false)
                                        .build(),
                                    error = androidx.compose.ui.res.painterResource(id = com.example.unitvplusnative.R.drawable.movieposterplaceholder),
                                    contentDescription = item.title,
                                    modifier = Modifier.fillMaxWidth().weight(1f),
                                    contentScale = ContentScale.Crop,
                                    filterQuality = androidx.compose.ui.graphics.FilterQuality.Low
                                )
                                // The title is centered under the poster and capped at two lines
                                // with an ellipsis, which keeps every card in a row the same
                                // height.
                                Text(
                                    text = item.title,
                                    color = Color.White,
                                    style = MaterialTheme.typography.bodySmall,
                                    modifier = Modifier.padding(8.dp).fillMaxWidth(),
                                    maxLines = 2,
                                    textAlign = TextAlign.Center,
                                    overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis
                                )
                            }
                        }
                    }
                }

                // The series section appears in SERIES and GLOBAL modes. Its first card takes
                // gridFocusRequester only when both the live and VOD lists are empty, so at most
                // one card in the grid carries the requester.
                if (mode == SearchMode.SERIES || mode == SearchMode.GLOBAL) {
                    // Each series entry becomes a poster card wired to onSeriesItemClick.
                    itemsIndexed(state.seriesResults) { index, item ->
                        val isFirstItem = index == 0 && state.liveResults.isEmpty() && state.vodResults.isEmpty()
                        // Per-slot focus flag for this series card.
                        val isFocused = remember { mutableStateOf(false) }
                        // Same poster geometry and focus styling as the VOD cards, so series and
                        // films align in a shared grid under GLOBAL.
                        androidx.tv.material3.Card(
                            onClick = { onSeriesItemClick(item) },
                            modifier = Modifier
                                .aspectRatio(0.66f)
                                .then(
                                    if (isFirstItem) Modifier.focusRequester(gridFocusRequester)
                                    else Modifier
                                )
                                .onFocusChanged { isFocused.value = it.isFocused },
                            colors = androidx.tv.material3.CardDefaults.colors(
                                containerColor = Color(0xFF262626),
                                focusedContainerColor = Color(0xFF262626)
                            ),
                            border = androidx.tv.material3.CardDefaults.border(
                                focusedBorder = androidx.tv.material3.Border(
                                    border = androidx.compose.foundation.BorderStroke(2.dp, Color(0xFFFFC107))
                                )
                            ),
                            scale = androidx.tv.material3.CardDefaults.scale(focusedScale = 1.02f)
                        ) {
                            // Poster above the title, laid out as in the VOD card.
                            Column(modifier = Modifier.fillMaxSize()) {
                                // Context and density feed the image request's builder and its
                                // pixel size.
                                val context = androidx.compose.ui.platform.LocalContext.current
                                val density = androidx.compose.ui.platform.LocalDensity.current
                                // Same fixed 200×299dp decode target as the VOD posters.
                                val imageWidthDp = 200.dp
                                val imageHeightDp = 299.dp
                                // Truncating conversion to whole pixels for the request size.
                                val imageWidthPx = with(density) { imageWidthDp.toPx().toInt() }
                                val imageHeightPx = with(density) { imageHeightDp.toPx().toInt() }
                                
                                // Loads the series poster keyed by its URL, falling back to the
                                // shared poster placeholder drawable on error.
                                coil3.compose.AsyncImage(
                                    model = coil3.request.ImageRequest.Builder(context)
                                        .data(item.poster)
                                        .memoryCacheKey(item.poster)
                                        .diskCacheKey(item.poster)
                                        .size(width = imageWidthPx, height = imageHeightPx)
                                        .crossfade(false)
                                        .build(),
                                    error = androidx.compose.ui.res.painterResource(id = com.example.unitvplusnative.R.drawable.movieposterplaceholder),
                                    contentDescription = item.title,
                                    modifier = Modifier.fillMaxWidth().weight(1f),
                                    contentScale = ContentScale.Crop,
                                    filterQuality = androidx.compose.ui.graphics.FilterQuality.Low
                                )
                                // Two-line centered title, truncated with an ellipsis.
                                Text(
                                    text = item.title,
                                    color = Color.White,
                                    style = MaterialTheme.typography.bodySmall,
                                    modifier = Modifier.padding(8.dp).fillMaxWidth(),
                                    maxLines = 2,
                                    textAlign = TextAlign.Center,
                                    overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
