/*
 * Renders a karaoke clip detail screen with a left column (title, genre, fullscreen and favorite
 * buttons, related clips) and a video box on the right that can expand to fill the screen. A
 * single isFullscreen flag drives the layout: it removes the column, swaps the video box's
 * modifier from a 16:9 preview to a full-size black layer, picks which back handler is active, and
 * chooses between the ad strip and the player overlay. Focus goes to the fullscreen button after a
 * short delay when a clip opens, and again each time fullscreen ends. When rememberExoPlayer
 * returns null, the video box stays empty.
 */
package com.example.unitvplusnative.ui.karaoke

import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.border
import androidx.compose.foundation.focusable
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.zIndex
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import androidx.tv.material3.Button
import androidx.tv.material3.ButtonDefaults
import com.example.unitvplusnative.R
import com.example.unitvplusnative.models.KaraokeClip
import com.example.unitvplusnative.models.KaraokeGenre
import com.example.unitvplusnative.ui.components.CustomPlayerOverlay
import com.example.unitvplusnative.ui.components.rememberExoPlayer
import kotlinx.coroutines.delay

/**
 * The caller owns the favorite state and the navigation. isFavorite only picks the colors, icon
 * and label, and onToggleFavorite is passed straight to the button. onClose runs on back outside
 * fullscreen, and onRelatedClipClick receives the tapped clip. With the defaults, the favorite
 * button shows "Favoritar" and does nothing.
 */
@Composable
fun KaraokeDetailModal(
    clip: KaraokeClip,
    currentGenre: KaraokeGenre?,
    relatedClips: List<KaraokeClip>,
    isFavorite: Boolean = false,
    onToggleFavorite: () -> Unit = {},
    onClose: () -> Unit,
    onRelatedClipClick: (KaraokeClip) -> Unit
) {
    // The fullscreen button's requester is used for both initial and restored focus. The video
    // requester lets the favorite button jump right into the preview.
    val focusRequesterBtnFullscreen = remember { FocusRequester() }
    val focusRequesterVideo = remember { FocusRequester() }
    // The player is requested for clip.url and can be null; the video box checks this before using
    // it.
    val playerInstance = rememberExoPlayer(videoUrl = clip.url)

    // Auto-focus fullscreen button on enter the detail modal layout
    LaunchedEffect(clip) {
        // Keyed on clip, so opening a related clip restarts the effect and refocuses the button.
        // The 150 ms wait gives the button time to be composed before requestFocus. Any exception,
        // such as one thrown while the requester is not yet attached, is swallowed so the modal
        // keeps running.
        delay(150)
        try { focusRequesterBtnFullscreen.requestFocus() } catch (ignored: Exception) {}
    }

    val context = LocalContext.current

    // This is the only switch between preview and fullscreen. It is reset only by
    // onExitFullscreen, which is reached from back, or from the overlay's close.
    var isFullscreen by remember { mutableStateOf(false) }
    // Updated by onFocusChanged in the preview modifier only. It drives the 3 dp green border, and
    // the spinner and overlay never touch it.
    var isVideoFocused by remember { mutableStateOf(false) }

    // The same two lambdas are shared by the button, the D-pad key handler, the tap gesture, the
    // back handler and the overlay's close action.
    val onEnterFullscreen = { isFullscreen = true }
    val onExitFullscreen = { isFullscreen = false }

    // Return focus when returning from fullscreen overlay
    LaunchedEffect(isFullscreen) {
        // This also runs on first composition, when isFullscreen is false, so opening the modal
        // requests focus from both effects, both on the same button. After leaving fullscreen, the
        // column has just been recomposed back in, so the delay lets the button's requester
        // reattach.
        if (!isFullscreen) {
            delay(150) // give time to UI recomposition
            try {
                focusRequesterBtnFullscreen.requestFocus()
            } catch (ignored: Exception) {}
        }
    }

    // Exactly one of the two back handlers is enabled at a time. Back in fullscreen only returns
    // to the preview, and back in preview closes the modal.
    BackHandler(enabled = isFullscreen) {
        onExitFullscreen()
    }
    
    BackHandler(enabled = !isFullscreen) {
        onClose()
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF0C0F12))
            .pointerInput(Unit) { }
    ) {
        // Background Karaoke asset
        Image(
            painter = painterResource(id = R.drawable.bg_karaoke),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // Darkens the background image from 75% purple at the top to 95% near-black at the bottom.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        colors = listOf(
                            Color(0xFF1E0A36).copy(alpha = 0.75f),
                            Color(0xFF0C0F12).copy(alpha = 0.95f),
                        )
                    )
                )
        )

        // The column leaves composition while fullscreen, which detaches the fullscreen button's
        // requester until the preview returns.
        if (!isFullscreen) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(start = 32.dp, top = 24.dp, end = 32.dp, bottom = 12.dp)
            ) {
                // The 0.44/0.56 weights share the width left after the 32 dp gap. Example at 960
                // dp screen width: 960 − 64 padding − 32 gap = 864, giving a 380 dp left column
                // and a 484 dp spacer. The video is drawn separately at 54% of 928 ≈ 501 dp from
                // the right edge, starting near x = 427, just past the column's right edge at x =
                // 412.
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(32.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Left text and action buttons
                    Column(
                        modifier = Modifier
                            .weight(0.44f)
                            .padding(end = 16.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // The bottom padding is taken inside the 64 dp box, so the glyph gets 64 ×
                        // 48 dp and sits 16 dp above the title.
                        Icon(
                            imageVector = Icons.Filled.MusicNote,
                            contentDescription = null,
                            modifier = Modifier.size(64.dp).padding(bottom = 16.dp),
                            tint = Color(0xFFE040FB)
                        )

                        // removeSuffix strips only an exact, case-sensitive trailing ".mp4".
                        // "Song.mp4" becomes "Song", but "Song.MP4" is shown unchanged.
                        Text(
                            text = clip.name.removeSuffix(".mp4"),
                            color = Color.White,
                            fontSize = 22.sp,
                            fontWeight = FontWeight.Bold,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 3
                        )

                        Spacer(modifier = Modifier.height(12.dp))

                        // Genre display
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            Text(text = "Gênero:", color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Bold, modifier = Modifier.width(60.dp))
                            // A null genre shows the generic label "Karaokê".
                            Text(text = currentGenre?.name ?: "Karaokê", color = Color.LightGray, fontSize = 12.sp)
                        }

                        Spacer(modifier = Modifier.height(16.dp))

                        // Buttons Row (Fullscreen and Favorite)
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // Execute Fullscreen Button
                                Button(
                                    onClick = { onEnterFullscreen() },
                                    modifier = Modifier
                                        .focusRequester(focusRequesterBtnFullscreen)
                                        .focusProperties {
                                            // Blocking up and left keeps the D-pad from leaving
                                            // the modal's first control. Down and right use
                                            // default focus search, and right reaches the favorite
                                            // button.
                                            up = FocusRequester.Cancel
                                            left = FocusRequester.Cancel
                                        },
                                    colors = ButtonDefaults.colors(
                                        containerColor = Color.White.copy(alpha = 0.2f),
                                        contentColor = Color.White,
                                        focusedContainerColor = Color.White,
                                        focusedContentColor = Color.Black
                                    )
                                ) {
                                    FullscreenLabel()
                                }

                            // Favorite toggles
                            Button(
                                onClick = onToggleFavorite,
                                modifier = Modifier
                                    .focusProperties {
                                        // Up is blocked, and right goes straight to the video
                                        // preview through its requester instead of default search.
                                        // The preview in turn blocks up and right, so from there
                                        // only left and down move focus.
                                        up = FocusRequester.Cancel
                                        right = focusRequesterVideo
                                    },
                                colors = ButtonDefaults.colors(
                                    containerColor = Color.White.copy(alpha = 0.2f),
                                    contentColor = if (isFavorite) Color.Red else Color.White,
                                    focusedContainerColor = Color.White,
                                    focusedContentColor = if (isFavorite) Color.Red else Color.Black
                                )
                            ) {
                                // The icon, label and colors follow isFavorite from the caller.
                                // The screen only reflects a change after the caller passes a new
                                // value.
                                Icon(
                                    if (isFavorite) Icons.Filled.Favorite else Icons.Filled.FavoriteBorder,
                                    contentDescription = null,
                                    modifier = Modifier.size(20.dp).padding(end = 4.dp)
                                )
                                Text(
                                    text = if (isFavorite) "Desfavoritar" else "Favoritar",
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            }
                        }

                    }

                    // Invisible space matching right container proportion so left text occupies leftover fluidly
                    Spacer(modifier = Modifier.weight(0.56f))
                }

                // Other Clips (Maybe you might also like)
                if (relatedClips.isNotEmpty()) {
                    Spacer(modifier = Modifier.height(32.dp))
                    Text(text = "Mais Músicas", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(bottom = 12.dp))
                    
                    LazyRow(
                        contentPadding = PaddingValues(end = 32.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // The current clip is dropped by URL and the rest are capped at 10.
                        // Example: 12 related clips with one sharing the current URL leaves 11, of
                        // which the first 10 are shown.
                        val otherClips = relatedClips.filter { it.url != clip.url }.take(10)
                        items(otherClips) { relClip ->
                            RelatedClipItem(
                                clip = relClip,
                                onClick = { onRelatedClipClick(relClip) }
                            )
                        }
                    }
                }
            }
        }

        // Floating play window preview portion (Right side, absolute positioning)
        // or Full screen view conditional modifier
        val videoModifier = if (isFullscreen) {
            // zIndex 10 lifts the video above the column's siblings. This modifier has no focus or
            // key handling, so in fullscreen all input goes to the player overlay.
            Modifier
                .fillMaxSize()
                .zIndex(10f)
                .background(Color.Black)
        } else {
            // Order matters here. clip comes before background and border so the black fill is
            // rounded. onFocusChanged sits before focusable so it observes that target's state.
            // The focusRequester lets the favorite button's right move land here.
            Modifier
                .align(Alignment.TopEnd)
                .padding(top = 24.dp, end = 32.dp)
                .fillMaxWidth(0.54f)
                .aspectRatio(16f / 9f)
                .clip(RoundedCornerShape(12.dp))
                .background(Color.Black)
                .onFocusChanged { isVideoFocused = it.isFocused }
                .border(
                    width = if (isVideoFocused) 3.dp else 0.dp,
                    color = if (isVideoFocused) Color(0xFF8EE000) else Color.Transparent,
                    shape = RoundedCornerShape(12.dp)
                )
                .focusRequester(focusRequesterVideo)
                .focusProperties {
                    up = FocusRequester.Cancel
                    right = FocusRequester.Cancel
                }
                .focusable()
                .onKeyEvent { event ->
                    val nativeEvent = event.nativeKeyEvent
                    // The video acts on key release only, so a held center key does not fire
                    // repeatedly. Every other key and action returns false, which lets D-pad
                    // navigation continue past this handler.
                    if (nativeEvent.action == android.view.KeyEvent.ACTION_UP) {
                        if (nativeEvent.keyCode == android.view.KeyEvent.KEYCODE_DPAD_CENTER ||
                            nativeEvent.keyCode == android.view.KeyEvent.KEYCODE_ENTER
                        ) {
                            onEnterFullscreen()
                            true
                        } else false
                    } else false
                }
                .pointerInput(Unit) {
                    // A touch tap enters fullscreen the same way center or enter does on a remote.
                    detectTapGestures(
                        onTap = { onEnterFullscreen() }
                    )
                }
        }

        // This Box sits at the same position in both modes with only its modifier swapped. Compose
        // therefore keeps its contents, the PlayerView and the buffering state, across toggles
        // instead of recreating them.
        Box(modifier = videoModifier) {
            if (playerInstance != null) {
                // Observe Buffering
                val isBufferingState = remember { mutableStateOf(false) }
                // Keyed on the player instance, so the listener is attached once per player. The
                // object returned at the end is what DisposableEffect runs when the player changes
                // or the box leaves composition. The listener is given the same state that the
                // spinner below reads.
                DisposableEffect(playerInstance) {
                    val listener = KaraokeBufferingPlayerListener(isBufferingState)
                    playerInstance.addListener(listener)
                    RemoveBufferingListenerOnDispose(playerInstance, listener)
                }

                // The factory runs once per view. update rebinds only when a different player
                // instance arrives, for example after rememberExoPlayer yields a new one for
                // another URL.
                AndroidView(
                    factory = { context ->
                        PlayerView(context).apply {
                            player = playerInstance
                            // The built-in controller is off and focus is blocked inside the
                            // native view, so D-pad focus stays on the Compose focusable box.
                            // Playback controls come only from the fullscreen overlay.
                            useController = false
                            isFocusable = false
                            isFocusableInTouchMode = false
                            descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                            // FIT keeps the whole frame visible, letterboxing inside the black box
                            // when the video's aspect ratio differs from the box.
                            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                            layoutParams = FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.MATCH_PARENT,
                                FrameLayout.LayoutParams.MATCH_PARENT
                            )
                        }
                    },
                    update = { view ->
                        if (view.player != playerInstance) {
                            view.player = playerInstance
                        }
                    },
                    modifier = Modifier.fillMaxSize()
                )

                // Buffer spinner
                if (isBufferingState.value) {
                    // A 40% black veil with a centered spinner covers the video while the shared
                    // buffering state is true.
                    Box(
                        modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.4f)),
                        contentAlignment = Alignment.Center
                    ) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(48.dp),
                            color = Color(0xFFE040FB),
                            strokeWidth = 4.dp
                        )
                    }
                }

                // Bottom ad strip inside the preview box
                if (!isFullscreen) {
                    // The 50 dp strip is pinned to the bottom of the preview and is left out in
                    // fullscreen.
                    Box(modifier = Modifier.align(Alignment.BottomCenter)) {
                        KaraokeAdOverlay(50.dp)
                    }
                }
                
                // Show Controls Overlay
                if (isFullscreen) {
                    // zIndex 11 puts the overlay above the video layer at 10. Its close action
                    // only leaves fullscreen and does not close the modal.
                    CustomPlayerOverlay(
                        exoPlayer = playerInstance,
                        title = clip.name.removeSuffix(".mp4"),
                        onClose = onExitFullscreen,
                        modifier = Modifier.fillMaxSize().zIndex(11f)
                    )
                }
            }
        }
    }
}

/**
 * Draws a full-width black strip of the given height with one bold green line of text.
 */
@Composable
fun KaraokeAdOverlay(height: Dp) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(height)
            .background(Color.Black),
        contentAlignment = Alignment.Center
    ) {
        // The slogan is repeated three times with wide gaps and limited to one line. basicMarquee
        // scrolls it horizontally when it is wider than the space left after the 16 dp side
        // padding.
        Text(
            text = "Melody Box Karaoke entretenimento pra toda família em todos os momentos.        " +
                    "Melody Box Karaoke entretenimento pra toda família em todos os momentos.        " +
                    "Melody Box Karaoke entretenimento pra toda família em todos os momentos.",
            color = Color(0xFF8EE000),
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .basicMarquee()
        )
    }
}
