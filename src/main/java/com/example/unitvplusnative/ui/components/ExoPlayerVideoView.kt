package com.example.unitvplusnative.ui.components

import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.example.unitvplusnative.utils.ExoPlayerHelper
import com.example.unitvplusnative.utils.NetworkReconnectionHelper

/**
 * Plays a live HLS stream in a PlayerView without controls. The player comes from
 * ExoPlayerHelper.createOptimizedPlayer (CustomDns lookups, IptvLoadErrorPolicy retries) and lives as
 * long as this view: a new URL is loaded into the same player, the lifecycle pauses it on stop and
 * resumes it on start, and leaving composition stops the network watch and releases it.
 */
@Composable
fun ExoPlayerVideoView(streamUrl: String, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    // remember keeps one player for the whole time this view is in composition. Recomposition
    // never builds a second one, and only the Unit-keyed effect below releases it.
    val exoPlayer = remember { ExoPlayerHelper.createOptimizedPlayer(context) }
    // The helper holds the same player it watches, so it has to be stopped before that player is
    // released.
    val networkHelper = remember { NetworkReconnectionHelper(context, exoPlayer) }

    // Keyed on the URL, so each new URL reruns setMediaItem, prepare and play on the existing
    // player instead of creating another one.
    LaunchedEffect(streamUrl) {
        exoPlayer.setMediaItem(
            MediaItem.Builder().setUri(streamUrl).setMimeType(MimeTypes.APPLICATION_M3U8).build()
        )
        exoPlayer.prepare()
        exoPlayer.play()
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the owner, so a different owner gets the observer moved over to it.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_STOP -> exoPlayer.pause()
                Lifecycle.Event.ON_START -> exoPlayer.play()
                else -> {}
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        RemoveVideoViewLifecycleObserverOnDispose(lifecycleOwner, observer)
    }
    // A URL change pauses the old stream before the new one is set.
    DisposableEffect(streamUrl) {
        PauseVideoViewPlayerOnDispose(exoPlayer)
    }
    // Keyed on Unit, so this starts once and is disposed only when the view leaves composition,
    // not when the URL changes.
    DisposableEffect(Unit) {
        networkHelper.start()
        ReleaseVideoViewPlayerOnDispose(networkHelper, exoPlayer)
    }

    AndroidView(
        factory = { ctx ->
            PlayerView(ctx).apply {
                player = exoPlayer
                useController = false
                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                // Keys stay with the Compose screen around the video.
                isFocusable = false
                isFocusableInTouchMode = false
            }
        },
        modifier = modifier
    )
}
