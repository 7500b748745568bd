package com.example.unitvplusnative.ui.home

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.tv.material3.Text
import com.example.unitvplusnative.models.Channel
import com.example.unitvplusnative.models.ChannelCategory
import com.example.unitvplusnative.ui.components.ExoPlayerVideoView
import com.example.unitvplusnative.ui.components.PinModal
import com.example.unitvplusnative.utils.ParentalControlManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.drop

/** The drawer and its panels close after this long without a key press or a touch. */
private const val DRAWER_IDLE_MS = 10_000L

/** How long the OSD shows the playing channel. */
private const val OSD_MS = 4_000L

/**
 * The live-TV tab: the playing channel fills the screen; up and down zap, center or enter opens the
 * channel drawer. In the drawer, left opens the categories (adult ones ask for the parental PIN when
 * one is set), right opens the guide of the channel, a click plays a channel and closes the drawer,
 * a long click toggles the favourite. The OSD names the playing channel and its programme after the
 * drawer closes.
 */
@Composable
fun HomeScreen(viewModel: HomeViewModel = viewModel()) {
    val state by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    val parentalManager = remember { ParentalControlManager.getInstance(context) }
    val coroutineScope = rememberCoroutineScope()

    // Starts at first composition. Key-downs and pointer events overwrite it, and each new value
    // restarts the drawer idle timer below.
    val lastInteractionTime = remember { mutableStateOf(System.currentTimeMillis()) }
    val isDrawerVisible = remember { mutableStateOf(false) }
    val isOsdVisible = remember { mutableStateOf(false) }
    val isEpgVisible = remember { mutableStateOf(false) }
    val isCategoriesVisible = remember { mutableStateOf(false) }
    val showPinModal = remember { mutableStateOf(false) }
    val pendingCategory = remember { mutableStateOf<ChannelCategory?>(null) }
    val focusedChannel = remember { mutableStateOf<Channel?>(null) }

    val rootFocusRequester = remember { FocusRequester() }
    val drawerFocusRequester = remember { FocusRequester() }
    val categoriesFocusRequester = remember { FocusRequester() }
    val epgFocusRequester = remember { FocusRequester() }

    val trackPointer = remember { RecordPointerInteraction(lastInteractionTime) }
    // Rebuilt only for a new view model. The state holders it captures are remembered without
    // keys, so they stay the same objects.
    val onRootKey = remember(viewModel) {
        HomeScreenKeyHandler(viewModel, lastInteractionTime, isDrawerVisible, isOsdVisible, isEpgVisible)
    }
    val onChannelListKey = remember(coroutineScope) {
        ChannelListKeyHandler(coroutineScope, isCategoriesVisible, categoriesFocusRequester, isEpgVisible, epgFocusRequester)
    }
    val onEpgKey = remember { EpgKeyHandler(drawerFocusRequester, isEpgVisible) }

    // Each time the drawer closes, the OSD shows what plays.
    LaunchedEffect(Unit) {
        // snapshotFlow emits only changed values, and drop(1) skips the initial false. So the OSD
        // does not show at start, and any later false means the drawer just closed.
        snapshotFlow { isDrawerVisible.value }.drop(1).collect { visible -> if (!visible) isOsdVisible.value = true }
    }
    // Closing the drawer closes its panels; focus goes to the drawer's anchor row while it is
    // open, back to the screen otherwise.
    LaunchedEffect(isDrawerVisible.value, isEpgVisible.value) {
        if (!isDrawerVisible.value) {
            isEpgVisible.value = false
            isCategoriesVisible.value = false
        }
        if (!isEpgVisible.value) {
            // The target may not be composed yet when this runs, so focus is requested after short
            // delays rather than at once.
            requestFocusSoon(if (isDrawerVisible.value) drawerFocusRequester else rootFocusRequester)
        }
    }
    // Each interaction changes a key, which cancels the pending wait and starts a new 10 s one.
    // Keys at 0 s and 7 s close the drawer at 17 s. While the PIN modal is up, no wait runs.
    LaunchedEffect(lastInteractionTime.value, isDrawerVisible.value, showPinModal.value) {
        if (isDrawerVisible.value && !showPinModal.value) {
            delay(DRAWER_IDLE_MS)
            isDrawerVisible.value = false
        }
    }
    // Only a false-to-true change starts the 4 s wait; setting true while already shown does not
    // extend it.
    LaunchedEffect(isOsdVisible.value) {
        if (isOsdVisible.value) {
            delay(OSD_MS)
            isOsdVisible.value = false
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .pointerInput(Unit) { awaitPointerEventScope(trackPointer) }
            .onPreviewKeyEvent(onRootKey)
            .focusRequester(rootFocusRequester)
            .focusable()
    ) {
        when (val s = state) {
            is HomeUiState.Loading -> CircularProgressIndicator(
                modifier = Modifier.align(Alignment.Center),
                color = Color(0xFF8EE000)
            )
            is HomeUiState.Error -> Text(
                s.message,
                modifier = Modifier.align(Alignment.Center).padding(32.dp),
                color = Color.White
            )
            is HomeUiState.Content -> {
                s.streamUrl?.let { ExoPlayerVideoView(it, Modifier.fillMaxSize()) }
                val playing = s.selectedChannel
                if (isOsdVisible.value && playing != null) {
                    // The number shown is the row within the current category, not a global
                    // channel number. When the playing channel is not in this list, the index is
                    // -1 and only the name is shown.
                    val position = s.channels.indexOfFirst { it.id == playing.id }
                    Column(
                        modifier = Modifier
                            .align(Alignment.BottomStart)
                            .fillMaxWidth()
                            .background(Color.Black.copy(alpha = 0.7f))
                            .padding(horizontal = 32.dp, vertical = 20.dp)
                    ) {
                        Text(
                            if (position >= 0) "${position + 1}  ${playing.name}" else playing.name,
                            color = Color.White,
                            fontSize = 22.sp,
                            fontWeight = FontWeight.Bold
                        )
                        // epgMap holds one title per channel, filled as guides load; it is blank
                        // until then.
                        Text(s.epgMap[playing.id] ?: "", color = Color.White.copy(alpha = 0.8f), fontSize = 16.sp)
                    }
                }
                // The drawer over the left of the video: the categories (once opened), the channels
                // of the current category, and the guide of the channel asked for (or the playing
                // one) once opened.
                if (isDrawerVisible.value) {
                    Row(modifier = Modifier.fillMaxHeight().background(Color.Black.copy(alpha = 0.85f))) {
                        if (isCategoriesVisible.value) {
                            val categories = s.categories
                            val categoryRow = CategoryListItemContent(
                                categories, s, categoriesFocusRequester, parentalManager, viewModel,
                                drawerFocusRequester, pendingCategory, showPinModal
                            )
                            LazyColumn(modifier = Modifier.width(240.dp).fillMaxHeight().padding(vertical = 16.dp)) {
                                // The row classes are called from lambdas: the Compose compiler
                                // gives a class implementing a composable function type no generic
                                // invoke bridge, so the instance itself cannot be handed on.
                                items(
                                    categories.size,
                                    CategoryListItemKey({ (it as ChannelCategory).id }, categories),
                                    CategoryListItemContentType(CategoryListNoContentType, categories)
                                ) { index -> categoryRow(this, index) }
                            }
                        }
                        Column(modifier = Modifier.width(420.dp).fillMaxHeight().onKeyEvent(onChannelListKey)) {
                            Text(
                                s.currentCategory.name,
                                modifier = Modifier.padding(start = 20.dp, top = 16.dp, bottom = 8.dp),
                                color = Color(0xFF8EE000),
                                fontSize = 18.sp,
                                fontWeight = FontWeight.Bold
                            )
                            val channels = s.channels
                            // Opens scrolled to the playing channel so its row, the focus anchor,
                            // is composed.
                            val anchorIndex = channels.indexOfFirst { it.id == s.selectedChannel?.id }.coerceAtLeast(0)
                            // The initial index applies only when this state is first created;
                            // later category changes scroll through the effect below.
                            val listState = rememberLazyListState(initialFirstVisibleItemIndex = anchorIndex)
                            // A category chosen in the drawer: its list scrolls to its anchor row,
                            // which takes the focus once composed (the old list's row it had is gone).
                            LaunchedEffect(s.currentCategory.id) {
                                listState.scrollToItem(anchorIndex)
                                requestFocusSoon(drawerFocusRequester)
                            }
                            val channelRow = ChannelListItemContent(
                                channels, s, drawerFocusRequester, viewModel, isEpgVisible, focusedChannel, isDrawerVisible
                            )
                            LazyColumn(state = listState, modifier = Modifier.fillMaxHeight()) {
                                items(
                                    channels.size,
                                    ChannelListItemKey({ _, channel -> (channel as Channel).id }, channels),
                                    ChannelListNoContentType(channels)
                                ) { index -> channelRow(this, index) }
                            }
                        }
                        if (isEpgVisible.value) {
                            // With no channel asked for and none playing, programs is empty and
                            // the column shows no rows.
                            val epgChannel = focusedChannel.value ?: s.selectedChannel
                            val programs = epgChannel?.let { s.fullEpgMap[it.id] }.orEmpty()
                            val now = System.currentTimeMillis()
                            // When no program airs now, row 0 takes the requester and the list
                            // opens at the top. On an empty list, index 0 matches no row.
                            val currentIndex = programs.indexOfFirst { now >= it.startMillis && now < it.endMillis }.coerceAtLeast(0)
                            Column(modifier = Modifier.width(380.dp).fillMaxHeight().onKeyEvent(onEpgKey)) {
                                Text(
                                    epgChannel?.name ?: "",
                                    modifier = Modifier.padding(start = 20.dp, top = 16.dp, bottom = 8.dp),
                                    color = Color.White,
                                    fontSize = 18.sp,
                                    fontWeight = FontWeight.Bold
                                )
                                val programRow = EpgListItemContent(
                                    programs, currentIndex, epgFocusRequester, isEpgVisible
                                )
                                // The initial index only applies when the state is first created
                                // in this slot; a later change of currentIndex does not scroll it.
                                LazyColumn(state = rememberLazyListState(initialFirstVisibleItemIndex = currentIndex)) {
                                    items(
                                        programs.size,
                                        EpgListItemKey({ index, program -> "${program.id}-$index" }, programs),
                                        EpgListNoContentType(programs)
                                    ) { index -> programRow(this, index) }
                                }
                            }
                        }
                    }
                }
            }
        }
        if (showPinModal.value) {
            PinModal(
                title = "Digite o PIN",
                onPinSubmit = { pin ->
                    if (parentalManager.validatePin(pin)) {
                        // The category is selected only after a valid PIN; the pending choice is
                        // cleared on success or cancel.
                        pendingCategory.value?.let { viewModel.selectCategory(it) }
                        pendingCategory.value = null
                        showPinModal.value = false
                    } else {
                        // A wrong PIN keeps the modal open and the pending category unchanged.
                        Toast.makeText(context, "PIN incorreto", Toast.LENGTH_SHORT).show()
                    }
                },
                onCancel = {
                    pendingCategory.value = null
                    showPinModal.value = false
                }
            )
        }
    }
}

/** Asks [target] for the focus a few times, each 60 ms later than the last, until its node takes it. */
private suspend fun requestFocusSoon(target: FocusRequester) {
    // Waits 60, 120, 180, 240 and 300 ms, up to 900 ms in all. A throw is taken to mean the node
    // is not ready yet, and after five throws it stops without focusing.
    repeat(5) { i -> delay((i + 1) * 60L); try { target.requestFocus(); return } catch (_: Exception) {} }
}

/** The guide's visibility, read in the composition that shows it. */
internal fun readEpgVisible(isEpgVisible: MutableState<Boolean>): Boolean = isEpgVisible.value

/** The channel whose guide was asked for, read in the composition that shows it. */
internal fun readFocusedChannel(focusedChannel: MutableState<Channel?>): Channel? = focusedChannel.value
