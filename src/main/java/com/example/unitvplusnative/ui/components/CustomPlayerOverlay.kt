/*
 * Draws a full-screen control overlay on top of an ExoPlayer, with a title, a buffering spinner, a
 * time and progress row and five control buttons, and takes both touch and remote-key input. All
 * screen state lives in MutableState holders remembered at the top of the composable. The
 * composable reads and writes some of them directly and passes the holders themselves to the key,
 * pointer and effect helpers, so all of them work on the same values. Several LaunchedEffects
 * drive the overlay: a one-second poll of the player, a four-second auto-hide timer, a 350 ms seek
 * debounce and a deferred focus move. formatTime turns the millisecond values into the labels of
 * the progress row.
 */
package com.example.unitvplusnative.ui.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FastForward
import androidx.compose.material.icons.filled.FastRewind
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.tv.material3.ClickableSurfaceDefaults
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * The overlay reads the caller's exoPlayer, calls seekTo, play and pause on it, and adds one
 * listener for the composition's lifetime. onNext and onPrevious default to no-ops, so without
 * them the skip buttons only count as user actions.
 */
@Composable
fun CustomPlayerOverlay(
    exoPlayer: ExoPlayer,
    title: String,
    onClose: () -> Unit,
    onNext: () -> Unit = {},
    onPrevious: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // The overlay starts shown. It hides itself only while the player is playing, so a paused
    // player keeps it up until a tap or key hides it.
    val isOverlayVisibleState = remember { mutableStateOf(true) }
    var isOverlayVisible by isOverlayVisibleState
    // Within this function the counter is only read as a key of the auto-hide effect. Each
    // increment restarts that effect's 4 s timer, so bumping it on every user action keeps the
    // overlay awake.
    val userActionCountState = remember { mutableIntStateOf(0) }
    var userActionCount by userActionCountState
    // This starts as a snapshot of the player. The one-second poll refreshes it, and the
    // play/pause button writes it after toggling.
    val isPlayingState = remember { mutableStateOf(exoPlayer.isPlaying) }
    var isPlaying by isPlayingState
    // This is a UI copy of the position. Seeks write it right away, so the bar moves before the
    // next poll.
    val currentPositionState = remember { mutableStateOf(exoPlayer.currentPosition) }
    var currentPosition by currentPositionState
    // ExoPlayer reports a negative duration while it is unknown, so the value is clamped to 0. The
    // progress fraction then falls back to 0 instead of going negative.
    val durationState = remember { mutableStateOf(exoPlayer.duration.coerceAtLeast(0L)) }
    var duration by durationState
    // This holds a pending seek position, or null when none is pending. While it is set, the poll
    // leaves currentPosition alone and the centre seek label is shown.
    val seekTargetState = remember { mutableStateOf<Long?>(null) }
    var seekTarget by seekTargetState
    // This tag names the control that should get focus once the overlay is visible. Only
    // "PROGRESS" and "PLAY" move focus, and any other value is simply cleared.
    val pendingFocusTargetState = remember { mutableStateOf<String?>(null) }
    var pendingFocusTarget by pendingFocusTargetState
    // This is seeded from the current playback state. Afterwards the listener registered below
    // receives this same holder.
    val isBuffering = remember { mutableStateOf(exoPlayer.playbackState == Player.STATE_BUFFERING) }

    // The effect is keyed on the player instance, so passing a different player disposes this
    // effect and registers a fresh listener on the new one.
    DisposableEffect(exoPlayer) {
        val listener = PlayerOverlayBufferingPlayerListener(isBuffering)
        exoPlayer.addListener(listener)
        // A DisposableEffect block must end in a DisposableEffectResult, so this helper call has
        // to stay the last expression.
        RemovePlayerOverlayBufferingListenerOnDispose(exoPlayer, listener)
    }

    // The requesters are remembered so their identity stays stable across recompositions. Several
    // of them are handed to the key handlers that move focus between controls.
    val backgroundFocusRequester = remember { FocusRequester() }
    val progressBarFocusRequester = remember { FocusRequester() }
    val playButtonFocusRequester = remember { FocusRequester() }
    val rewindFocusRequester = remember { FocusRequester() }
    val forwardFocusRequester = remember { FocusRequester() }
    val previousFocusRequester = remember { FocusRequester() }
    val nextFocusRequester = remember { FocusRequester() }

    var backgroundFocused by remember { mutableStateOf(false) }
    // progressFocused drives the highlight behind the progress row.
    val progressFocusedState = remember { mutableStateOf(false) }
    var progressFocused by progressFocusedState
    // This holder has no delegate in this function. It is only passed to the focus-aggregation
    // effect and to the background key handler.
    val controlsFocusedState = remember { mutableStateOf(false) }

    // --- Forzar foco inicial ---
    LaunchedEffect(Unit) {
        // The 150 ms delay lets the root Box attach its requester first. A requester that is not
        // attached yet throws, which is why the call is wrapped and the error ignored.
        delay(150)
        try { backgroundFocusRequester.requestFocus() } catch (_: Exception) {}
    }

    // --- Re-focar cuando overlay se muestra ---
    LaunchedEffect(isOverlayVisible, pendingFocusTarget) {
        // The effect reruns whenever visibility or the tag changes. A tag set while the overlay is
        // hidden waits here, and the move happens once the overlay is shown again. For example,
        // "PLAY" set while hidden is applied as soon as isOverlayVisible turns true.
        if (isOverlayVisible && pendingFocusTarget != null) {
            delay(50) // Concede tiempo al UI para renderizar
            try {
                when (pendingFocusTarget) {
                    "PROGRESS" -> progressBarFocusRequester.requestFocus()
                    "PLAY" -> playButtonFocusRequester.requestFocus()
                    else -> {} // Otros no necesitan foco forzado
                }
            } catch (_: Exception) {}
            // The tag is cleared even when the request failed. Setting the same tag later then
            // changes the key again, which triggers a new attempt.
            pendingFocusTarget = null
        }
    }

    // --- Auto-hide overlay ---
    LaunchedEffect(isOverlayVisible, isPlaying, userActionCount) {
        // Returning early means no timer runs while the overlay is hidden or the player is paused.
        if (!isOverlayVisible || !isPlaying) return@LaunchedEffect
        // A change to any key cancels this delay and starts it over, so the 4 s are counted from
        // the last action. An action at 3 s delays the hide to 7 s.
        delay(4000)
        isOverlayVisible = false
        // Once the fade-out ends, the controls leave the composition. Focus goes back to the root
        // Box so its key handler still receives remote input.
        try { backgroundFocusRequester.requestFocus() } catch (_: Exception) {}
    }

    // --- Actualizar posición y duración ---
    LaunchedEffect(isPlaying, isOverlayVisible) {
        // The loop is restarted whenever isPlaying or the overlay's visibility changes, and each
        // round reads the player once and then waits one second.
        while (isActive) {
            // Skipping the position while a seek is pending stops the bar from jumping back to the
            // old position before the debounced seek lands.
            if (seekTarget == null) currentPosition = exoPlayer.currentPosition
            duration = exoPlayer.duration.coerceAtLeast(0L)
            // Reading isPlaying here catches changes made outside the overlay. A change also
            // restarts the auto-hide timer and this loop.
            isPlaying = exoPlayer.isPlaying
            delay(1000)
        }
    }

    // --- Aplicar seek con debounce ---
    LaunchedEffect(seekTarget) {
        // A null target means there is nothing to apply. Clearing the target below also brings the
        // effect back through this return.
        val target = seekTarget ?: return@LaunchedEffect
        // A new seekTarget within 350 ms cancels this wait, so only the last target of a burst
        // reaches seekTo. Three presses 100 ms apart give one seek, 350 ms after the last press.
        delay(350)
        try { exoPlayer.seekTo(target) } catch (_: Exception) {}
        // Clearing the target lets the poll track the player again and removes the seek label.
        seekTarget = null
    }

    // The root Box covers the screen and is focusable. It is the fallback holder of focus and the
    // first to see every key event through onPreviewKeyEvent, ahead of the controls inside it.
    Box(
        modifier = modifier
            .fillMaxSize()
            .focusable()
            .focusRequester(backgroundFocusRequester)
            .onFocusChanged { backgroundFocused = it.isFocused }
            .pointerInput(Unit, PlayerOverlayPointerMoveHandler(userActionCountState, isOverlayVisibleState))
            .pointerInput(Unit) {
                // Because onDoubleTap is given, each single tap is reported only after the
                // double-tap timeout has passed, so a double tap never also toggles the overlay.
                detectTapGestures(
                    onDoubleTap = { offset ->
                        userActionCount++
                        val newPos = when {
                            // The screen width is split into thirds. On a 1920 px screen, a double
                            // tap at x < 640 rewinds, one at x > 1280 goes forward, and one in the
                            // middle only counts as an action. The rewind is clamped at 0, so from
                            // 4 000 ms the target is 0.
                            offset.x < size.width / 3f -> (exoPlayer.currentPosition - 10_000).coerceAtLeast(0)
                            // The forward jump is capped at the player's duration, when known; with
                            // 95 000 ms played of 100 000 ms the target becomes 100 000, not 105 000.
                            offset.x > size.width * 2f / 3f -> (exoPlayer.currentPosition + 10_000).coerceAtMost(exoPlayer.duration.takeIf { it >= 0 } ?: Long.MAX_VALUE)
                            else -> null
                        }
                        newPos?.let {
                            // Double-tap seeks go straight to the player instead of through
                            // seekTarget. The position is then mirrored locally and the overlay is
                            // shown so the user sees the result.
                            exoPlayer.seekTo(it)
                            currentPosition = it
                            isOverlayVisible = true
                        }
                    },
                    onTap = {
                        userActionCount++
                        isOverlayVisible = !isOverlayVisible
                    }
                )
            }
            .onPreviewKeyEvent(PlayerOverlayKeyHandler(
                onClose, exoPlayer, userActionCountState, isOverlayVisibleState,
                progressFocusedState, controlsFocusedState, isPlayingState,
                seekTargetState, currentPositionState, pendingFocusTargetState
            ))
    ) {
        // AnimatedVisibility removes the content once fade-out ends, so none of the controls can
        // hold focus while the overlay is hidden.
        AnimatedVisibility(
            visible = isOverlayVisible,
            modifier = Modifier.fillMaxSize(),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            // A 60 % black layer dims the video behind the title and controls.
            Box(modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.6f))) {
                // --- Título superior ---
                Text(
                    text = title,
                    modifier = Modifier.align(Alignment.TopStart).padding(32.dp),
                    color = Color.White,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Bold
                )

                // --- Spinner de buffering ---
                if (isBuffering.value) {
                    // The holder is remembered inside the branch, so it is forgotten when
                    // buffering ends and starts again at 0° the next time.
                    val rotationState = remember { mutableFloatStateOf(0f) }
                    val rotation by rotationState
                    // The rotation holder itself goes to the effect helper. The Canvas reads it
                    // through the delegate, so every write to it redraws the arc rotated.
                    LaunchedEffect(Unit, SpinPlayerOverlayBufferingArc(rotationState))
                    Canvas(
                        modifier = Modifier
                            .size(64.dp)
                            .align(Alignment.Center)
                            .rotate(rotation)
                    ) {
                        // Only 270° of the circle is drawn, and the gap is what makes the rotation
                        // visible.
                        drawArc(
                            color = Color.White,
                            startAngle = 0f,
                            sweepAngle = 270f,
                            useCenter = false,
                            style = Stroke(width = 4.dp.toPx(), cap = StrokeCap.Round)
                        )
                    }
                }

                // --- Controles inferiores ---
                Column(
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .fillMaxWidth()
                        .padding(start = 48.dp, end = 48.dp, bottom = 48.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // ─── BARRA DE PROGRESO TOUCH ───
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .focusable()
                            .focusRequester(progressBarFocusRequester)
                            .onFocusChanged {
                                // Focusing the progress row also reveals the overlay, so moving
                                // focus onto it never leaves it invisible.
                                progressFocused = it.isFocused
                                if (it.isFocused) isOverlayVisible = true
                            }
                            .onKeyEvent(PlayerOverlayProgressBarKeyHandler(
                                backgroundFocusRequester, userActionCountState, pendingFocusTargetState
                            ))
                            .background(
                                if (progressFocused) Color.White.copy(alpha = 0.3f) else Color.Transparent,
                                RoundedCornerShape(8.dp)
                            )
                            .padding(horizontal = 8.dp, vertical = 12.dp),
                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Tiempo actual
                        Text(formatTime(currentPosition), color = Color.White, fontSize = 14.sp)
                        
                        // Barra de progreso sin Slider
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .height(32.dp)
                                .pointerInput(Unit, PlayerOverlayProgressBarTapHandler(
                                    exoPlayer, userActionCountState, durationState, currentPositionState
                                ))
                                .pointerInput(Unit, PlayerOverlayProgressBarDragHandler(
                                    exoPlayer, userActionCountState, durationState, currentPositionState
                                )),
                            contentAlignment = Alignment.Center
                        ) {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(4.dp)
                                    .background(Color.DarkGray, RoundedCornerShape(2.dp))
                            ) {
                                // The fraction is the position over the duration: 30 000 ms of 120
                                // 000 ms gives 0.25. An unknown duration (0) gives 0, and coerceIn
                                // keeps any fraction outside 0..1 inside the track.
                                val progress = if (duration > 0L) currentPosition.toFloat() / duration else 0f
                                Box(
                                    modifier = Modifier
                                        .fillMaxWidth(progress.coerceIn(0f, 1f))
                                        .fillMaxHeight()
                                        .background(Color(0xFF00B8B4), RoundedCornerShape(2.dp))
                                )
                            }
                        }
                        
                        // Tiempo total
                        Text(formatTime(duration), color = Color.White, fontSize = 14.sp)
                    }

                    // The spacer separates the progress row from the buttons.
                    Spacer(modifier = Modifier.height(24.dp))

                    val focusManager = LocalFocusManager.current
                    // Each button has its own focus flag, which drives its tint. The holders also
                    // go to the aggregation effect and to the row's key handler.
                    val previousFocusedState = remember { mutableStateOf(false) }
                    var previousFocused by previousFocusedState
                    val rewindFocusedState = remember { mutableStateOf(false) }
                    var rewindFocused by rewindFocusedState
                    val playFocusedState = remember { mutableStateOf(false) }
                    var playFocused by playFocusedState
                    val forwardFocusedState = remember { mutableStateOf(false) }
                    var forwardFocused by forwardFocusedState
                    val nextFocusedState = remember { mutableStateOf(false) }
                    var nextFocused by nextFocusedState

                    // The five flags are the keys, so the block runs again whenever any button
                    // gains or loses focus. The block gets the holders, including
                    // controlsFocusedState.
                    LaunchedEffect(
                        previousFocused, rewindFocused, playFocused, forwardFocused, nextFocused,
                        block = UpdatePlayerOverlayControlsFocused(
                            previousFocusedState, rewindFocusedState, playFocusedState,
                            forwardFocusedState, nextFocusedState, controlsFocusedState
                        )
                    )

                    // --- Botones de control ---
                    Row(
                        modifier = Modifier.onPreviewKeyEvent(PlayerOverlayControlsKeyHandler(
                            forwardFocusRequester, playButtonFocusRequester, rewindFocusRequester,
                            previousFocusRequester, nextFocusRequester, userActionCountState,
                            pendingFocusTargetState, nextFocusedState, forwardFocusedState,
                            playFocusedState, rewindFocusedState, previousFocusedState
                        )),
                        horizontalArrangement = Arrangement.spacedBy(24.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The counter is bumped before the callback runs, so the auto-hide timer
                        // restarts even when onPrevious is the default no-op.
                        TouchFriendlyTvSurface(
                            onClick = { userActionCount++; onPrevious() },
                            modifier = Modifier
                                .focusable()
                                .focusRequester(previousFocusRequester)
                                .onFocusChanged { previousFocused = it.isFocused
                                    // Focus on any button re-shows the overlay, in the same way as
                                    // the progress row.
                                    if (it.isFocused) isOverlayVisible = true
                                },
                            shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(32.dp)),
                            colors = ClickableSurfaceDefaults.colors(
                                containerColor = Color.Transparent,
                                focusedContainerColor = Color(0xFF8EE000).copy(alpha = 0.2f)
                            )
                        ) {
                            Icon(
                                imageVector = Icons.Default.SkipPrevious,
                                contentDescription = "Anterior",
                                modifier = Modifier.padding(12.dp).size(32.dp),
                                tint = if (previousFocused) Color(0xFF8EE000) else Color.White
                            )
                        }

                        // The rewind button seeks straight to the player, like the double tap,
                        // clamped at 0, and mirrors the new position locally.
                        TouchFriendlyTvSurface(
                            onClick = {
                                userActionCount++
                                val newPos = (exoPlayer.currentPosition - 10_000).coerceAtLeast(0)
                                exoPlayer.seekTo(newPos)
                                currentPosition = newPos
                            },
                            modifier = Modifier
                                .focusable()
                                .focusRequester(rewindFocusRequester)
                                .onFocusChanged { rewindFocused = it.isFocused
                                    if (it.isFocused) isOverlayVisible = true
                                },
                            shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(32.dp)),
                            colors = ClickableSurfaceDefaults.colors(
                                containerColor = Color.Transparent,
                                focusedContainerColor = Color(0xFF8EE000).copy(alpha = 0.2f)
                            )
                        ) {
                            Icon(
                                imageVector = Icons.Default.FastRewind,
                                contentDescription = "Retroceder 10s",
                                modifier = Modifier.padding(12.dp).size(32.dp),
                                tint = if (rewindFocused) Color(0xFF8EE000) else Color.White
                            )
                        }

                        // After play(), ExoPlayer reports isPlaying as true only once playback
                        // actually runs. The flag is therefore read back from the player instead
                        // of being flipped, and while buffering it can stay false until the next
                        // poll.
                        TouchFriendlyTvSurface(
                            onClick = {
                                userActionCount++
                                 if (exoPlayer.isPlaying) exoPlayer.pause()
                                 else exoPlayer.play()
                                isPlaying = exoPlayer.isPlaying
                            },
                            modifier = Modifier
                                .focusable()
                                .focusRequester(playButtonFocusRequester)
                                .onFocusChanged { playFocused = it.isFocused
                                    if (it.isFocused) isOverlayVisible = true
                                },
                            shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(32.dp)),
                            colors = ClickableSurfaceDefaults.colors(
                                containerColor = Color.Transparent,
                                focusedContainerColor = Color(0xFF8EE000).copy(alpha = 0.2f)
                            )
                        ) {
                            // The icon follows isPlaying, so the play button shows Pause while the
                            // player is playing and PlayArrow otherwise.
                            Icon(
                                imageVector = if (isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow,
                                contentDescription = "Play/Pause",
                                modifier = Modifier.padding(12.dp).size(48.dp),
                                tint = if (playFocused) Color(0xFF8EE000) else Color.White
                            )
                        }

                        // The forward button is capped at a known duration, as the double tap is.
                        // With the duration unknown, the cap is Long.MAX_VALUE.
                        TouchFriendlyTvSurface(
                            onClick = {
                                userActionCount++
                                val newPos = (exoPlayer.currentPosition + 10_000).coerceAtMost(exoPlayer.duration.takeIf { it >= 0 } ?: Long.MAX_VALUE)
                                exoPlayer.seekTo(newPos)
                                currentPosition = newPos
                            },
                            modifier = Modifier
                                .focusable()
                                .focusRequester(forwardFocusRequester)
                                .onFocusChanged { forwardFocused = it.isFocused
                                    if (it.isFocused) isOverlayVisible = true
                                },
                            shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(32.dp)),
                            colors = ClickableSurfaceDefaults.colors(
                                containerColor = Color.Transparent,
                                focusedContainerColor = Color(0xFF8EE000).copy(alpha = 0.2f)
                            )
                        ) {
                            Icon(
                                imageVector = Icons.Default.FastForward,
                                contentDescription = "Avançar 10s",
                                modifier = Modifier.padding(12.dp).size(32.dp),
                                tint = if (forwardFocused) Color(0xFF8EE000) else Color.White
                            )
                        }

                        // Like the previous button, this bumps the counter first, so the timer
                        // restarts whatever onNext does.
                        TouchFriendlyTvSurface(
                            onClick = { userActionCount++; onNext() },
                            modifier = Modifier
                                .focusable()
                                .focusRequester(nextFocusRequester)
                                .onFocusChanged { nextFocused = it.isFocused
                                    if (it.isFocused) isOverlayVisible = true
                                },
                            shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(32.dp)),
                            colors = ClickableSurfaceDefaults.colors(
                                containerColor = Color.Transparent,
                                focusedContainerColor = Color(0xFF8EE000).copy(alpha = 0.2f)
                            )
                        ) {
                            Icon(
                                imageVector = Icons.Default.SkipNext,
                                contentDescription = "Próximo",
                                modifier = Modifier.padding(12.dp).size(32.dp),
                                tint = if (nextFocused) Color(0xFF8EE000) else Color.White
                            )
                        }
                    }
                }

                // ─── INDICADORES DE SEEK ───
                seekTarget?.let { target ->
                    Text(
                        text = if (target > exoPlayer.currentPosition)
                            "Avançando... ⏩"
                        else
                            "⏪ Retrocedendo...",
                        modifier = Modifier.align(Alignment.Center),
                        color = Color(0xFF8EE000),
                        fontSize = 24.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }

    // This runs on the first composition with no delay. A failure is ignored, and the delayed
    // request at the top of the function tries again.
    LaunchedEffect(Unit) {
        try { backgroundFocusRequester.requestFocus() } catch (_: Exception) {}
    }
}

// --- Helpers ---
private fun formatTime(ms: Long): String {
    // Negative input shows "00:00" instead of negative digits.
    if (ms < 0) return "00:00"
    // Integer division drops partial seconds. 3 723 500 ms gives 3 723 s, which is 1 h, 2 min and
    // 3 s, shown as "1:02:03". 65 000 ms is shown as "01:05".
    val totalSeconds = ms / 1000
    val hours = totalSeconds / 3600
    val minutes = (totalSeconds % 3600) / 60
    val seconds = totalSeconds % 60
    // The hour field appears only when it is nonzero and is not zero-padded, while minutes and
    // seconds always have two digits.
    return if (hours > 0) "%d:%02d:%02d".format(hours, minutes, seconds)
    else "%02d:%02d".format(minutes, seconds)
}
