/*
 * A full-screen video screen reads a stream URL and metadata from its Intent, plays the stream
 * through Media3 ExoPlayer, and returns the playback position to the caller as an activity result.
 * onCreate either reuses ExoPlayerHelper.sharedPlayer or builds its own player, which it keeps in
 * exoPlayer together with a NetworkReconnectionHelper. The Compose tree then binds whichever
 * player is held in currentPlayer to a PlayerView and a CustomPlayerOverlay. Pausing and resuming
 * are driven both by a Compose lifecycle observer and by the activity's onStart/onStop overrides.
 * The overridden finish() reports RESULT_OK, while the next and previous callbacks call
 * super.finish() directly so that their own result codes are kept.
 */
package com.example.unitvplusnative.ui.player

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import com.example.unitvplusnative.ui.components.CustomPlayerOverlay
import com.example.unitvplusnative.utils.ExoPlayerHelper
import com.example.unitvplusnative.utils.NetworkReconnectionHelper
import kotlin.text.isBlank

class PlayerActivity : ComponentActivity() {

    /**
     * This is the fallback position written into results when no player is available to ask for
     * its currentPosition.
     */
    internal var lastPosition : Long = 0
    /**
     * This holds only the player this activity created itself. It stays null when the shared
     * player is reused, so finish(), onStart and onStop then act on nothing.
     */
    internal var exoPlayer : ExoPlayer? = null
    /**
     * This is created only in the own-player branch, so with a shared player every
     * networkHelper?.start()/stop() call does nothing.
     */
    internal var networkHelper: NetworkReconnectionHelper? = null

    companion object {
        const val EXTRA_STREAM_URL = "extra_stream_url"
        const val EXTRA_TITLE = "extra_title"
        const val EXTRA_START_POSITION = "extra_start_position"
        const val EXTRA_ID = "extra_id"
        const val EXTRA_TYPE = "extra_type"
        const val EXTRA_EPISODE_TITLE = "extra_episode_title"
        const val RESULT_POSITION = "result_position"
        /**
         * These are custom result codes, distinct from the platform's RESULT_OK (-1) and
         * RESULT_CANCELED (0), so the caller can tell an episode switch apart from a plain close.
         */
        const val RESULT_NEXT_EPISODE = 101
        const val RESULT_PREV_EPISODE = 102

        fun createIntent(
            context: Context,
            id: String,
            type: String,
            streamUrl: String,
            title: String,
            startPosition: Long,
            episodeTitle: String? = null
        ): Intent {
            return Intent(context, PlayerActivity::class.java).apply {
                putExtra(EXTRA_ID, id)
                putExtra(EXTRA_TYPE, type)
                putExtra(EXTRA_STREAM_URL, streamUrl)
                putExtra(EXTRA_TITLE, title)
                putExtra(EXTRA_START_POSITION, startPosition)
                // The episode title is added only when it is given, so getStringExtra later
                // returns null and the displayed title is just the main title.
                episodeTitle?.let { putExtra(EXTRA_EPISODE_TITLE, it) }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This keeps the display awake for as long as this window is shown, even while nothing is
        // touched during playback.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Immersive fullscreen mode
        WindowCompat.getInsetsController(window, window.decorView).apply {
            // The bars stay hidden and reappear only briefly after a swipe from the edge, then
            // hide again.
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            hide(WindowInsetsCompat.Type.systemBars())
        }

        // Missing extras become empty strings, so an absent URL is caught by the isBlank check
        // below rather than failing later inside the player.
        val streamUrl = intent.getStringExtra(EXTRA_STREAM_URL) ?: ""
        val title = intent.getStringExtra(EXTRA_TITLE) ?: ""
        val startPosition = intent.getLongExtra(EXTRA_START_POSITION, 0)
        val id = intent.getStringExtra(EXTRA_ID) ?: ""
        val type = intent.getStringExtra(EXTRA_TYPE) ?: ""
        val episodeTitle = intent.getStringExtra(EXTRA_EPISODE_TITLE)
        // Only the exact type "live" counts as live. It selects the HLS MIME type and live
        // configuration, and it skips the resume seek.
        val isLive = type == "live"

        if (streamUrl.isBlank()) {
            android.util.Log.e("PlayerActivity", "streamUrl is blank! Cannot play.")
            android.widget.Toast.makeText(this, "Link de v\u00eddeo indispon\u00edvel ou inv\u00e1lido", android.widget.Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // For example, title "Show" and episode "Ep 2" give "Show - Ep 2".
        val fullTitle = if (episodeTitle != null) "$title - $episodeTitle" else title

        setContent {

            // In the code shown, this flag is handed only to the listener of the own-player
            // branch, so the spinner below appears only for that player.
            val isBuffering = remember { mutableStateOf(false) }
            val sharedPlayer = ExoPlayerHelper.sharedPlayer
            val hasSharedPlayer = sharedPlayer != null
            // Compose state that drives the whole UI. It starts as the shared player or null, and
            // the effect below fills it in for a newly built player.
            val currentPlayer = remember { mutableStateOf(if (hasSharedPlayer) sharedPlayer else null) }
            // This is passed to the delayed-close effect, which is the only code that sets it to
            // true.
            val canClose = remember { mutableStateOf(false) }

            // Keyed on Unit, this runs once per composition lifetime, and its result decides what
            // happens to the player on dispose.
            DisposableEffect(Unit) {
                if (hasSharedPlayer && sharedPlayer != null) {
                    // Load the stream only if the shared player has nothing queued yet
                    if (sharedPlayer.mediaItemCount == 0 && streamUrl.isNotBlank()) {
                        sharedPlayer.setMediaItem(MediaItem.fromUri(streamUrl))
                        // Seeking before prepare() makes loading start at the saved position. A
                        // live stream instead starts from its live edge.
                        if (!isLive && startPosition > 0) {
                            sharedPlayer.seekTo(startPosition)
                        }
                        sharedPlayer.prepare()
                    }

                    sharedPlayer.playWhenReady = true
                    sharedPlayer.play()
                    currentPlayer.value = sharedPlayer
                } else {
                    // No shared player present, create a new ExoPlayer
                    if (streamUrl.isBlank()) {
                        finish()
                        // Returning early still has to yield a DisposableEffectResult, so a no-op
                        // result is returned.
                        return@DisposableEffect ReleaseNothingOnDispose()
                    }
                    
                    val newPlayer = ExoPlayerHelper.createOptimizedPlayer(this@PlayerActivity)
                    
                    val liveConfig = if (isLive) {
                        // The target is 8000 ms behind the live edge, kept between 5000 and 15000
                        // ms. Min and max speed are both 1, so the player cannot speed up or slow
                        // down to reach the target.
                        MediaItem.LiveConfiguration.Builder()
                            .setTargetOffsetMs(8000)  // 8 second target
                            .setMinOffsetMs(5000)     // Keep at least 5s behind
                            .setMaxOffsetMs(15000)    // Allow up to 15s
                            .setMinPlaybackSpeed(1f)
                            .setMaxPlaybackSpeed(1f)  // We want stable 1x speed
                            .build()
                    } else null
                    
                    val mediaItem = MediaItem.Builder()
                        .setUri(streamUrl)
                        .setMimeType(if (isLive) MimeTypes.APPLICATION_M3U8 else null)
                        .apply {
                            liveConfig?.let { setLiveConfiguration(it) }
                        }
                        .build()
                    
                    newPlayer.setMediaItem(mediaItem)
                    if (!isLive && startPosition > 0) {
                        newPlayer.seekTo(startPosition)
                    }
                    newPlayer.prepare()
                    newPlayer.playWhenReady = true
                    
                    // This listener gets the activity and the buffering state so that it can
                    // update the spinner and finish with its own result code.
                    newPlayer.addListener(
                        PlaybackResultPlayerListener(newPlayer, type, this@PlayerActivity, isBuffering)
                    )
                    
                    // Storing the player here is what lets finish(), onStart and onStop act on it.
                    exoPlayer = newPlayer
                    currentPlayer.value = newPlayer
                    
                    // Iniciar monitor de rede
                    networkHelper = NetworkReconnectionHelper(this@PlayerActivity, newPlayer)
                }

                // Whether disposal releases the player depends on hasSharedPlayer, so a shared
                // player is not released.
                ReleaseOwnPlayerOnDispose(hasSharedPlayer, this@PlayerActivity, currentPlayer)
            }

            // Pause/Resume on lifecycle
            val player = currentPlayer.value
            val lifecycleOwner = LocalLifecycleOwner.current
            // Keying on the player removes and re-adds the observer whenever currentPlayer
            // changes, so the observer always controls the current player.
            DisposableEffect(lifecycleOwner, currentPlayer.value) {
                val observer = LifecycleEventObserver { _, event ->
                    when (event) {
                        Lifecycle.Event.ON_STOP -> {
                            // When the app goes to the background, network monitoring stops and
                            // playback pauses. For the own player, onStop also pauses it, and
                            // pausing twice leaves the same state.
                            networkHelper?.stop()
                            currentPlayer.value?.pause() // Also explicitly pause ExoPlayer!
                        }
                        Lifecycle.Event.ON_START -> {
                            networkHelper?.start()
                            currentPlayer.value?.play()
                        }
                        else -> {}
                    }
                }
                lifecycleOwner.lifecycle.addObserver(observer)
                RemovePlayerLifecycleObserverOnDispose(lifecycleOwner, observer)
            }

            // Keyed on the captured player, this coroutine restarts whenever currentPlayer
            // switches, for example from null to the newly built player.
            LaunchedEffect(
                player,
                SavePlaybackPositionToHistory(isLive, this@PlayerActivity, id, type, streamUrl, episodeTitle, currentPlayer)
            )

            // canClose starts false and is changed only by this effect; onClose closes
            // the activity only after it is set.
            LaunchedEffect(Unit, AllowCloseAfterDelay(canClose))

            // The black background is all that shows until a player is set, which with a new
            // player lasts until the first effect has run.
            val rootModifier = Modifier
                .fillMaxSize()
                .background(Color.Black)

            Box(modifier = rootModifier, contentAlignment = androidx.compose.ui.Alignment.TopStart) {
                val playerState = currentPlayer.value
                // The player view and overlay are composed only once a player exists.
                if (playerState != null) {
                    AndroidView(
                        modifier = Modifier.fillMaxSize(),
                        factory = { ctx ->
                            PlayerView(ctx).apply {
                                // The factory runs once. After that, only the update block below
                                // rebinds the view.
                                this.player = currentPlayer.value
                                useController = false // Use our custom Compose overlay
                                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                                setShowBuffering(PlayerView.SHOW_BUFFERING_NEVER)
                                layoutParams = android.widget.FrameLayout.LayoutParams(
                                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                                    android.view.ViewGroup.LayoutParams.MATCH_PARENT
                                )
                                
                                // The PlayerView takes no focus, so key and D-pad input stays with
                                // the Compose overlay.
                                isFocusable = false
                                isFocusableInTouchMode = false
                            }
                        },
                        update = { view ->
                            if (view.player != currentPlayer.value) {
                                view.player = currentPlayer.value
                            }
                        }
                    )

                    // Custom player overlay
                    CustomPlayerOverlay(
                        exoPlayer = playerState,
                        title = fullTitle,
                        onClose = {
                            if (canClose.value) { finish() }
                        },
                        onNext = {
                            val resultIntent = Intent()
                            resultIntent.putExtra(RESULT_POSITION, currentPlayer.value?.currentPosition ?: lastPosition)
                            setResult(RESULT_NEXT_EPISODE, resultIntent)
                            super@PlayerActivity.finish()
                        },
                        onPrevious = {
                            val resultIntent = Intent()
                            resultIntent.putExtra(RESULT_POSITION, currentPlayer.value?.currentPosition ?: lastPosition)
                            setResult(RESULT_PREV_EPISODE, resultIntent)
                            super@PlayerActivity.finish()
                        }
                    )

                    // ExoPlayer internal buffering overlay
                    if (isBuffering.value) {
                        // This is remembered inside the condition, so the rotation resets to 0
                        // each time buffering ends and starts again.
                        val rotation = remember { mutableStateOf(0f) }

                        LaunchedEffect(Unit, SpinBufferingIcon(rotation))

                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(
                                imageVector = Icons.Default.Refresh,
                                contentDescription = "Carregando",
                                modifier = Modifier
                                    .size(80.dp)
                                    .graphicsLayer { rotationZ = rotation.value },
                                tint = Color.White
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Every call to finish() on this activity reports RESULT_OK with the player's position, or
     * lastPosition when no own player exists. This includes the onClose callback.
     */
    override fun finish() {
        val resultIntent = android.content.Intent()
        // With the shared player, exoPlayer is null, so lastPosition is returned even though a
        // player is playing.
        resultIntent.putExtra(RESULT_POSITION, exoPlayer?.currentPosition ?: lastPosition)
        setResult(RESULT_OK, resultIntent)
        super.finish()
    }

    /** super.finish() for the player listener, which sets its own result code first. */
    internal fun finishWithSetResult() = super.finish()

    override fun onResume() {
        super.onResume()
        // This restarts network monitoring only for a player this activity built.
        if (exoPlayer != null) {
            networkHelper?.start()
        }
    }

    override fun onPause() {
        super.onPause()
        networkHelper?.stop()
    }

    override fun onStart() {
        super.onStart()
        // A player that has dropped back to idle must be prepared again before play() has any
        // effect. On the first onStart, exoPlayer is still null, so this does nothing.
        if (exoPlayer?.playbackState == Player.STATE_IDLE) {
            exoPlayer?.prepare()
        }
        exoPlayer?.play()
    }

    override fun onStop() {
        super.onStop()
        // This pauses only the activity's own player. The shared player is paused by the lifecycle
        // observer instead.
        exoPlayer?.pause()
    }
}
