/*
 * Builds the dashboard: a bar of tab buttons with search and notification buttons, the selected
 * tab's screen below it, and overlays for item details, global search, notifications and the exit
 * prompt. Every piece of navigation state is a remembered value in DashboardScreen, and the tab
 * screens change it only through the click callbacks they are given. The tab id picks a branch of
 * one `when`, so adding a tab means one entry in dashboardTabs plus one branch there. HomeTab
 * renders DashboardViewModel's state as poster rows, and playLiveChannel connects the football tab
 * to the player through findMatchChannel.
 */
package com.example.unitvplusnative.ui.dashboard

import androidx.activity.compose.BackHandler
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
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
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.tv.material3.Button
import androidx.tv.material3.Card
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Surface
import androidx.tv.material3.Text
import coil.compose.AsyncImage
import com.example.unitvplusnative.R
import com.example.unitvplusnative.data.SettingsRepository
import com.example.unitvplusnative.models.VodItem
import androidx.compose.material.icons.filled.Search
import com.example.unitvplusnative.ui.explore.ExploreScreen
import com.example.unitvplusnative.ui.explore.ExploreViewModel
import com.example.unitvplusnative.ui.games.GamesScreen
import com.example.unitvplusnative.ui.games.GamesViewModel
import com.example.unitvplusnative.ui.games.findMatchChannel
import com.example.unitvplusnative.ui.history.HistoryScreen
import com.example.unitvplusnative.ui.home.HomeScreen
import com.example.unitvplusnative.ui.karaoke.KaraokeScreen
import com.example.unitvplusnative.ui.player.PlayerActivity
import com.example.unitvplusnative.ui.radio.RadioScreen
import com.example.unitvplusnative.ui.search.SearchMode
import com.example.unitvplusnative.ui.search.SearchScreen
import com.example.unitvplusnative.ui.landing.PlatformAsset
import com.example.unitvplusnative.ui.landing.seriesPlatforms
import com.example.unitvplusnative.ui.vod.SeriesDetailModal
import com.example.unitvplusnative.ui.vod.VodDetailModal
import com.example.unitvplusnative.ui.vod.VodTab
import com.example.unitvplusnative.ui.weather.WeatherScreen
import kotlinx.coroutines.launch

private val Background = Color(0xFF0A0F1D)
/**
 * Background fills the whole screen; Accent tints the open tab at 25% alpha, fills focused
 * buttons, and colours the loading spinner and the notification OK button.
 */
private val Accent = Color(0xFF00B8B4)

/**
 * The dashboard's tabs in bar order: the tab id (the string the screens use) and its label. A tab
 * is one entry here plus one branch of the `when` in [DashboardScreen].
 */
private val dashboardTabs = listOf(
    "home" to "Início",
    "live" to "TV ao Vivo",
    "movie" to "Filmes",
    "series" to "Séries",
    "kids" to "Kids",
    "anime" to "Animes",
    "explore" to "Explorar",
    "history" to "Histórico",
    "karaoke" to "Karaokê",
    "radio" to "Rádio",
    "weather" to "Tempo",
    "games" to "Futebol",
)

/** The streaming platforms of the series landing page, shown on the home tab. */
private val streamingPlatforms = listOf(
    Platform("netflix", Color(0xFFE50914)),
    Platform("globo", Color(0xFF0A5BD8)),
    Platform("apple", Color(0xFF2C2C2E)),
)

/**
 * The app's main screen: a tab bar with the notification button over the current tab. Back opens
 * the exit dialog. Card and platform clicks go to [onItemClick] and [onPlatformClick].
 */
@Composable
fun DashboardScreen(viewModel: DashboardViewModel = viewModel()) {
    // Used to start PlayerActivity and to build a SettingsRepository when a notification is
    // acknowledged.
    val context = LocalContext.current
    // May be null; the exit button then does nothing because it calls activity?.finish().
    val activity = LocalActivity.current
    val scope = rememberCoroutineScope()
    // Starts on the first entry, "home"; the value must be one of dashboardTabs' ids for the
    // `when` below to draw anything.
    var currentTab by remember { mutableStateOf(dashboardTabs.first().first) }
    // Holds one requester per tab id, built from the same list the bar iterates, so getValue in
    // the bar never misses; VodTab, ExploreScreen and GamesScreen receive their tab's requester so
    // focus can move back up to the bar.
    val tabFocusRequesters = remember { dashboardTabs.associate { it.first to FocusRequester() } }
    // Kept here rather than in HomeTab, so the home list keeps its scroll position across tab
    // switches and the tab bar can scroll it back.
    val listState = rememberLazyListState()
    // The four notification values are held as MutableState objects, not delegated, because
    // FetchNotification is created once and must write into the same holders the dialog reads.
    val notificationTitle = remember { mutableStateOf("") }
    val notificationMessage = remember { mutableStateOf("") }
    // The version that OK stores as lastReadNotificationVersion.
    val serverNotificationVersion = remember { mutableIntStateOf(0) }
    val showNotificationDialog = remember { mutableStateOf(false) }
    var showExitDialog by remember { mutableStateOf(false) }
    var showSearch by remember { mutableStateOf(false) }
    // A card opens its details over any tab; a platform opens the series grid with its search.
    var openItem by remember { mutableStateOf<VodItem?>(null) }
    // Passed on only while the series tab is open, and cleared whenever the bar switches tabs, so
    // choosing Séries from the bar shows the unfiltered grid.
    var openPlatform by remember { mutableStateOf<PlatformAsset?>(null) }
    // Setting openItem is all it takes to open details; the modal is drawn after the Column, so it
    // covers whichever tab is showing.
    val onItemClick: (VodItem) -> Unit = { openItem = it }
    // Looks the id up in seriesPlatforms, so streamingPlatforms' ids must match those entries; for
    // example "netflix" opens the series tab filtered to that platform, and an unknown id changes
    // nothing.
    val onPlatformClick: (String) -> Unit = { id ->
        seriesPlatforms.find { it.id == id }?.let { openPlatform = it; currentTab = "series" }
    }

    // Restarts on every tab change with a FocusCurrentTab built for the new id;
    // remember(currentTab) keeps the same block object while the tab stays the same.
    LaunchedEffect(currentTab, block = remember(currentTab) { FocusCurrentTab(tabFocusRequesters, currentTab) })
    // Rebuilt only if listState changes; it is launched when the already open tab is clicked
    // again.
    val scrollToTop = remember(listState) { ScrollToTop(listState) }
    // Created once with no keys; each press of the notification button launches it in the
    // composition's scope, which cancels it if the dashboard leaves composition.
    val fetchNotification = remember {
        FetchNotification(notificationTitle, notificationMessage, serverNotificationVersion, showNotificationDialog)
    }
    // Always enabled, so Back on the dashboard never leaves directly and only opens the exit
    // prompt.
    BackHandler { showExitDialog = true }

    Column(modifier = Modifier.fillMaxSize().background(Background)) {
        // The top bar: the scrolling tabs take the remaining width, so the search and notification
        // buttons keep a fixed place at the right end.
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 32.dp, vertical = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The tabs scroll sideways, so every tab and the buttons after them stay on screen.
            Row(
                modifier = Modifier.weight(1f).horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                // Clicking a different tab switches to it and drops any open platform filter;
                // clicking the open tab launches scrollToTop instead.
                dashboardTabs.forEach { (id, label) ->
                    Surface(
                        // Choosing the open tab again brings its list back to the top.
                        onClick = { if (id == currentTab) scope.launch(block = scrollToTop) else { currentTab = id; openPlatform = null } },
                        modifier = Modifier.focusRequester(tabFocusRequesters.getValue(id)),
                        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(20.dp)),
                        colors = ClickableSurfaceDefaults.colors(
                            containerColor = if (id == currentTab) Accent.copy(alpha = 0.25f) else Color.Transparent,
                            contentColor = Color.White,
                            focusedContainerColor = Accent
                        )
                    ) {
                        Text(label, modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp), fontWeight = FontWeight.Bold)
                    }
                }
            }
            // Opens SearchScreen as an overlay while leaving the current tab underneath.
            Surface(
                onClick = { showSearch = true },
                shape = ClickableSurfaceDefaults.shape(CircleShape),
                colors = ClickableSurfaceDefaults.colors(containerColor = Color.White.copy(alpha = 0.1f), contentColor = Color.White, focusedContainerColor = Accent)
            ) {
                Icon(Icons.Default.Search, contentDescription = "Buscar", modifier = Modifier.padding(8.dp))
            }
            // Each press starts another fetch; the dialog appears once FetchNotification sets
            // showNotificationDialog.
            Surface(
                onClick = { scope.launch(block = fetchNotification) },
                shape = ClickableSurfaceDefaults.shape(CircleShape),
                colors = ClickableSurfaceDefaults.colors(containerColor = Color.White.copy(alpha = 0.1f), contentColor = Color.White, focusedContainerColor = Accent)
            ) {
                Icon(Icons.Default.Notifications, contentDescription = "Notificações", modifier = Modifier.padding(8.dp))
            }
        }
        // The branch is chosen by tab id; an id that has no branch would leave the area under the
        // bar empty. In the four catalogue tabs, viewModel(key = currentTab) gives each type its
        // own ViewModel, so Filmes and Séries keep separate state. Explore only switches to ids
        // present in dashboardTabs. The explore, history and search callbacks copy a series with
        // type "series" so openItem routes it to SeriesDetailModal.
        when (currentTab) {
            "home" -> HomeTab(viewModel, listState, onItemClick, onPlatformClick)
            "live" -> HomeScreen()
            "movie", "series", "kids", "anime" -> VodTab(
                type = currentTab,
                platform = openPlatform.takeIf { currentTab == "series" },
                activeTabFocusRequester = tabFocusRequesters[currentTab],
                viewModel = viewModel(key = currentTab)
            )
            "explore" -> ExploreScreen(
                viewModel = viewModel<ExploreViewModel>(),
                onVodItemClick = onItemClick,
                onSeriesItemClick = { onItemClick(it.copy(type = "series")) },
                onNavigateToTab = { tab -> if (dashboardTabs.any { it.first == tab }) currentTab = tab },
                activeTabFocusRequester = tabFocusRequesters["explore"]
            )
            "history" -> HistoryScreen(onVodItemClick = onItemClick, onSeriesItemClick = { onItemClick(it.copy(type = "series")) })
            "karaoke" -> KaraokeScreen()
            "radio" -> RadioScreen()
            "weather" -> WeatherScreen()
            "games" -> GamesScreen(
                viewModel = viewModel<GamesViewModel>(),
                focusCategoriesTrigger = 0,
                activeTabFocusRequester = tabFocusRequesters["games"],
                onPlayChannel = { names -> scope.launch { playLiveChannel(context, viewModel, names) } }
            )
        }
    }

    // Routing depends only on item.type: "series" opens SeriesDetailModal and every other type
    // opens VodDetailModal. A related-item click replaces openItem, so the modal switches to the
    // new title.
    openItem?.let { item ->
        if (item.type == "series") SeriesDetailModal(item, onClose = { openItem = null })
        else VodDetailModal(item, onClose = { openItem = null }, onRelatedItemClick = onItemClick)
    }

    // A live channel from search starts the player directly at position 0; a null streamUrl is
    // passed on as an empty string.
    if (showSearch) {
        SearchScreen(
            mode = SearchMode.GLOBAL,
            onClose = { showSearch = false },
            onVodItemClick = onItemClick,
            onSeriesItemClick = { onItemClick(it.copy(type = "series")) },
            onLiveStreamClick = { channel ->
                context.startActivity(PlayerActivity.createIntent(context, channel.id, "live", channel.streamUrl ?: "", channel.name, 0L))
            }
        )
    }

    // Dismissing the dialog only hides it. Only OK records serverNotificationVersion as read.
    if (showNotificationDialog.value) {
        DashboardDialog(onDismiss = { showNotificationDialog.value = false }) {
            Text(notificationTitle.value, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Text(notificationMessage.value, color = Color.White.copy(alpha = 0.85f))
            // Stores the version before hiding the dialog, so a later fetch can compare against
            // it.
            Surface(
                onClick = {
                    SettingsRepository(context).lastReadNotificationVersion = serverNotificationVersion.intValue
                    showNotificationDialog.value = false
                },
                modifier = Modifier.align(Alignment.End),
                colors = ClickableSurfaceDefaults.colors(containerColor = Accent, focusedContainerColor = Color.White),
                content = ComposableSingletonsDashboardScreen.okLabel
            )
        }
    }

    // Raised by BackHandler; Cancel and dismissal both just clear the flag.
    if (showExitDialog) {
        DashboardDialog(onDismiss = { showExitDialog = false }) {
            Text("Deseja sair do aplicativo?", color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                val buttonColors = ClickableSurfaceDefaults.colors(containerColor = Color.White.copy(alpha = 0.1f), focusedContainerColor = Accent)
                Surface(
                    onClick = { showExitDialog = false },
                    modifier = Modifier.size(120.dp, 44.dp),
                    colors = buttonColors,
                    content = ComposableSingletonsDashboardScreen.cancelLabel
                )
                // Closes the hosting activity, which leaves the app from this screen.
                Surface(
                    onClick = { activity?.finish() },
                    modifier = Modifier.size(120.dp, 44.dp),
                    colors = buttonColors,
                    content = ComposableSingletonsDashboardScreen.exitLabel
                )
            }
        }
    }
}

/** The home tab: loading, the error with a retry, or the rows of DashboardViewModel's state. */
@Composable
private fun HomeTab(
    viewModel: DashboardViewModel,
    listState: LazyListState,
    onItemClick: (VodItem) -> Unit,
    onPlatformClick: (String) -> Unit
) {
    // Collecting the StateFlow recomposes HomeTab on every new state the ViewModel emits.
    val state by viewModel.state.collectAsState()
    val error = state.error
    // Loading is checked first, so a state that is loading and carries an error still shows the
    // spinner.
    when {
        state.isLoading -> Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CircularProgressIndicator(color = Accent)
        }
        error != null -> Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(error, color = Color.White)
            // Asks the ViewModel to load again; the view shows the spinner only if the next state
            // has isLoading set.
            Button(onClick = { viewModel.retry() }) { Text("Tentar novamente") }
        }
        else -> {
            // The ten best rated of the titles the rows show.
            val top10 = remember(state) {
                (state.featured + state.trending + state.recent).distinctBy { it.id }.sortedByDescending { it.rating }.take(10)
            }
            // Rows appear in this order, with Top 10 built from all three lists. For example,
            // featured [A 8.0], trending [A 8.0, B 9.1] and recent [C 7.0] give B, A, C: the
            // duplicate A is dropped by id and the rest are sorted by rating. The result has fewer
            // than ten entries when there are fewer distinct titles. The hoisted listState lets
            // the tab bar scroll this column.
            LazyColumn(state = listState, verticalArrangement = Arrangement.spacedBy(24.dp)) {
                item { VodRow("Destaques", state.featured, onItemClick) }
                item { TopSection("Top 10", top10, onItemClick) }
                item { VodRow("Em alta", state.trending, onItemClick) }
                item { StreamingSection(onPlatformClick) }
                item { VodRow("Séries recentes", state.recent, onItemClick) }
                // A trailing spacer item so the last row can scroll clear of the screen edge.
                item(content = ComposableSingletonsDashboardScreen.spacerItem)
            }
        }
    }
}

/**
 * The 32dp start padding lines the title up with the rows' 32dp content padding.
 */
@Composable
private fun SectionTitle(title: String) {
    Text(
        title,
        modifier = Modifier.padding(start = 32.dp, bottom = 8.dp),
        color = Color.White,
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold
    )
}

/** A titled row of posters; nothing when the list is empty. */
@Composable
private fun VodRow(title: String, items: List<VodItem>, onItemClick: (VodItem) -> Unit) {
    // An empty list hides the title too, so the home column shows no empty headings.
    if (items.isEmpty()) return
    Column {
        SectionTitle(title)
        LazyRow(contentPadding = PaddingValues(horizontal = 32.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            // Keys are item ids, so one list must not hold the same id twice, because LazyRow
            // requires unique keys.
            items(items, key = { it.id }) { item -> PosterCard(item) { onItemClick(item) } }
        }
    }
}

/** The ranking row: each poster beside its position. */
@Composable
private fun TopSection(title: String, items: List<VodItem>, onItemClick: (VodItem) -> Unit) {
    // Called directly: as a Function4 value the class lacks the composable invoke's bridge.
    val itemContent = remember(items, onItemClick) { TopSectionItemContent(items, onItemClick) }
    // Keyed by id like VodRow; top10 is already distinct by id, so its keys are unique.
    Column {
        SectionTitle(title)
        LazyRow(contentPadding = PaddingValues(horizontal = 32.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            items(
                items.size,
                TopSectionItemKey({ _, item -> item.id }, items),
                TopSectionNoContentType(items)
            ) { index -> itemContent(this, index) }
        }
    }
}

/** A Top 10 card: the position in large type beside the poster. */
@Composable
internal fun NumberedCard(number: Int, item: VodItem, onClick: () -> Unit) {
    // Bottom alignment sets the number's lower edge level with the poster's bottom.
    Row(verticalAlignment = Alignment.Bottom) {
        Text("$number", color = Color.White.copy(alpha = 0.8f), fontSize = 64.sp, fontWeight = FontWeight.Black)
        PosterCard(item, onClick)
    }
}

@Composable
private fun PosterCard(item: VodItem, onClick: () -> Unit) {
    // The width is 130dp and the 2:3 ratio makes the card 195dp tall.
    Card(onClick = onClick, modifier = Modifier.width(130.dp).aspectRatio(2f / 3f)) {
        Box(modifier = Modifier.fillMaxSize()) {
            // The placeholder shows while the poster loads and stays if loading fails.
            AsyncImage(
                model = item.poster,
                contentDescription = null,
                placeholder = painterResource(R.drawable.movieposterplaceholder),
                error = painterResource(R.drawable.movieposterplaceholder),
                contentScale = ContentScale.Crop,
                modifier = Modifier.fillMaxSize()
            )
            // The title sits at the bottom over a transparent-to-black gradient so it stays
            // readable on any poster, and is cut to two lines.
            Text(
                item.title,
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .fillMaxWidth()
                    .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.85f))))
                    .padding(8.dp),
                color = Color.White,
                fontSize = 12.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

/** The platforms row; a tap on a platform hands its id to [onPlatformClick]. */
@Composable
private fun StreamingSection(onPlatformClick: (String) -> Unit) {
    Column {
        SectionTitle("Plataformas")
        LazyRow(contentPadding = PaddingValues(horizontal = 32.dp), horizontalArrangement = Arrangement.spacedBy(16.dp)) {
            // Each platform is a fixed 180×90dp tile in its own colour. focusable lets the remote
            // reach it, and the tap handler is rebuilt only when the platform or the callback
            // changes.
            items(streamingPlatforms) { platform ->
                Box(
                    modifier = Modifier
                        .size(180.dp, 90.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(platform.bg)
                        .focusable()
                        .pointerInput(platform, remember(onPlatformClick, platform) {
                            PlatformTapHandler(onPlatformClick, platform)
                        }),
                    contentAlignment = Alignment.Center
                ) {
                    // Capitalises only the first letter of the id, so "netflix" shows as
                    // "Netflix".
                    Text(platform.id.replaceFirstChar { it.uppercase() }, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

/** The dashboard's dialogs: a dark rounded panel over the screen. */
@Composable
private fun DashboardDialog(onDismiss: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // onDismissRequest fires on Back or an outside touch, so every caller must clear its own flag
    // there.
    Dialog(onDismissRequest = onDismiss) {
        // The panel is fixed at 420dp wide, and the content's children are spaced 16dp apart.
        Column(
            modifier = Modifier
                .width(420.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(Color(0xFF1E293B))
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            content = content
        )
    }
}

/**
 * Opens the first IPTV channel whose name holds one of a football match's channel names in the
 * full-screen player; with no match nothing opens.
 */
private suspend fun playLiveChannel(context: android.content.Context, viewModel: DashboardViewModel, names: List<String>) {
    // No match, or a channel list that fails to load, ends here without opening anything.
    val channel = findMatchChannel(viewModel.xtreamRepo, names) ?: return
    // Plays the match live from position 0; a null streamUrl is passed as an empty string.
    context.startActivity(PlayerActivity.createIntent(context, channel.id, "live", channel.streamUrl ?: "", channel.name, 0L))
}
