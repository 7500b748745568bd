/*
 * Builds a Media3 ExoPlayer inside Compose and shows it in a video surface with its own buffering
 * spinner. rememberExoPlayer keeps one player per playerKey, reloads media whenever the URL or key
 * changes, and ties cleanup to a DisposableEffect on the same key. MiniPlayer then wraps that
 * player in a PlayerView, keeps the view in step on recomposition, and reads buffering state
 * through a player listener.
 */
package com.example.unitvplusnative.ui.components

import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.example.unitvplusnative.utils.ExoPlayerHelper
import androidx.compose.runtime.Composable

@Composable
fun rememberExoPlayer(
    videoUrl: String,
    playerKey: Int = 0,
    repeatMode: Int = Player.REPEAT_MODE_OFF
): ExoPlayer {
    val context = LocalContext.current

    // A new player is built only when playerKey changes, so repeatMode is read only at creation; a
    // later repeatMode value alone does not reach an existing player.
    val exoPlayer = remember(playerKey) {
        ExoPlayerHelper.createOptimizedPlayer(context).apply {
            this.repeatMode = repeatMode
            playWhenReady = true
        }
    }

    LaunchedEffect(videoUrl, playerKey) {
        // An empty URL skips loading and leaves whatever media the player already had. The player
        // is stopped first so the old item does not keep playing while the new one is set and
        // prepared.
        if (videoUrl.isNotEmpty()) {
            exoPlayer.stop()
            val mediaItem = MediaItem.fromUri(videoUrl)
            exoPlayer.setMediaItem(mediaItem)
            exoPlayer.prepare()
            exoPlayer.playWhenReady = true
        }
    }

    // Keyed on playerKey like the remember above, so the returned cleanup runs for the old player
    // when a new one is created, or when this leaves composition.
    DisposableEffect(playerKey) {
        ReleaseRememberedExoPlayerOnDispose(exoPlayer)
    }

    return exoPlayer
}

@Composable
fun MiniPlayer(exoPlayer: ExoPlayer, modifier: Modifier = Modifier, useController: Boolean = false) {
    val context = LocalContext.current
    var isBuffering by remember { mutableStateOf(false) }

    DisposableEffect(exoPlayer) {
        val listener = object : Player.Listener {
            override fun onPlaybackStateChanged(playbackState: Int) {
                // True only in STATE_BUFFERING; READY, ENDED and IDLE all clear the overlay.
                isBuffering = playbackState == Player.STATE_BUFFERING
            }
        }
        exoPlayer.addListener(listener)
        RemoveMiniPlayerBufferingListenerOnDispose(exoPlayer, listener)
    }

    Box(modifier = modifier.fillMaxSize()) {
        AndroidView(
            factory = {
                PlayerView(context).apply {
                    this.player = exoPlayer
                    this.useController = useController
                    // The view's own buffering indicator is turned off because the Compose overlay
                    // below shows it instead.
                    setShowBuffering(PlayerView.SHOW_BUFFERING_NEVER)
                    setShowNextButton(true)
                    setShowPreviousButton(true)
                    resizeMode = androidx.media3.ui.AspectRatioFrameLayout.RESIZE_MODE_FIT

                    layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )

                    // Without a controller the view takes no focus, so focus passes over it.
                    isFocusable = useController
                    isFocusableInTouchMode = useController
                }
            },
            modifier = Modifier.fillMaxSize(),
            update = { view ->
                if (view.player != exoPlayer) view.player = exoPlayer
                if (view.useController != useController) view.useController = useController
                if (view.isFocusable != useController) view.isFocusable = useController
                if (view.isFocusableInTouchMode != useController) view.isFocusableInTouchMode = useController
            }
        )

        // Drawn after the AndroidView in the same Box, so the dimmed layer sits on top of the
        // video.
        if (isBuffering) {
            Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.4f)), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(modifier = Modifier.size(50.dp), color = Color(0xFF00B8B4), strokeWidth = 4.dp)
            }
        }
    }
}
