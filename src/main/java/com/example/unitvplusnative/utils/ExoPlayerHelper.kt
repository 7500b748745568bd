package com.example.unitvplusnative.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.annotation.OptIn
import androidx.media3.common.AudioAttributes
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.DefaultRenderersFactory
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.SeekParameters
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector
import androidx.media3.exoplayer.upstream.DefaultAllocator
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * Helper para configurar ExoPlayer puro ( Media3 ) para IPTV
 */
@UnstableApi
object ExoPlayerHelper {

    // Instância global do player compartilhado.
    var sharedPlayer: ExoPlayer? = null

    /**
     * Shared by every player and by reconnects. All media requests resolve through CustomDns, with
     * 10 s connect and read timeouts.
     */
    val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .retryOnConnectionFailure(true)
        .dns(CustomDns.getInstance())
        .build()

    /**
     * This User-Agent goes on every media request, including those rebuilt by
     * AutoReconnectListener.
     */
    val httpDataSourceFactory = OkHttpDataSource
        .Factory(okHttpClient)
        .setUserAgent("XC-AndroidTV/1.0")

    /**
     * Cria uma instância do ExoPlayer configurada para IPTV ao vivo.
     */
    @OptIn(UnstableApi::class)
    fun createOptimizedPlayer(context: Context): ExoPlayer {
        // The DNS mode the user chose is loaded before the first media request.
        CustomDns.getInstance().init(context)
        // http(s) URIs go through the OkHttp factory; DefaultDataSource serves other schemes
        // itself.
        val dataSourceFactory = DefaultDataSource.Factory(context, httpDataSourceFactory)

        // LoadControl com buffers curtos
        val loadControl = DefaultLoadControl.Builder()
            .setAllocator(DefaultAllocator(true, 64 * 1024))
            .setBufferDurationsMs(
                1_000,
                15_000,
                500,
                800
            )
            .setPrioritizeTimeOverSizeThresholds(true)
            // Back buffer de até 3 segundos
            .setBackBuffer(3000, true) 
            .build()

        val trackSelector = DefaultTrackSelector(context)
        // Ignores the default flag when choosing text tracks, so a subtitle is not switched on
        // just because it is marked default.
        trackSelector.setParameters(
            trackSelector.buildUponParameters()
                .setIgnoredTextSelectionFlags(C.SELECTION_FLAG_DEFAULT)
        )

        // Extension decoders are tried before platform ones. If a decoder fails to initialise,
        // playback falls back to another decoder.
        val renderersFactory = DefaultRenderersFactory(context)
            .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER)
            .setEnableDecoderFallback(true)

        // Fábrica de mídia com a nossa política customizada de erros de rede/HLS
        val mediaSourceFactory = DefaultMediaSourceFactory(dataSourceFactory)
            .setLoadErrorHandlingPolicy(IptvLoadErrorPolicy())

        // loadControl keeps 1–15 s of media. Playback starts once 500 ms are buffered, or 800 ms
        // after a rebuffer.
        val player = ExoPlayer.Builder(context, renderersFactory)
            .setMediaSourceFactory(mediaSourceFactory)
            .setLoadControl(loadControl)
            .setTrackSelector(trackSelector)
            .setWakeMode(C.WAKE_MODE_NETWORK) // Mantém CPU e Wi-Fi ativos durante a transmissão
            .setHandleAudioBecomingNoisy(true) // Pausa ao desligar fone de ouvido
            .setAudioAttributes(
                AudioAttributes.DEFAULT,
                true
            )
            .build()

        player.videoScalingMode = C.VIDEO_SCALING_MODE_SCALE_TO_FIT
        
        // Seek pro keyframe mais próximo.
        player.setSeekParameters(SeekParameters.CLOSEST_SYNC)

        // Recovery works through listeners: one reacts to player errors, the other checks every
        // second for stalls.
        player.addListener(AutoReconnectListener(player))
        player.addListener(GhostStallDetector(player))

        return player
    }

    /**
     * Retries failed playback with exponential backoff on the main thread. The count resets on a
     * new media item or when the player reaches READY.
     */
    private class AutoReconnectListener(private val player: ExoPlayer) : Player.Listener {
        private val handler = Handler(Looper.getMainLooper())
        private var retryCount = 0
        private var lastMediaItem: MediaItem? = null
        private var lastPositionOnError = 0L

        /**
         * The source is rebuilt straight from httpDataSourceFactory, without the factory set up in
         * createOptimizedPlayer, so IptvLoadErrorPolicy is not attached here.
         */
        private val reconnectRunnable = Runnable {
            try {
                lastMediaItem?.let {
                    // Recria a fonte de mídia a partir do último item
                    val mediaSource = DefaultMediaSourceFactory(httpDataSourceFactory)
                        .createMediaSource(it)
                    player.setMediaSource(mediaSource)
                    // A position of 0 or below means there is nothing to restore; the stream
                    // starts at its default position.
                    if (lastPositionOnError > 0) {
                        player.seekTo(lastPositionOnError)
                    }
                    player.prepare()
                    player.play()
                }
            } catch (e: Exception) {}
        }

        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            // The reconnect's own replacement of the same item keeps the count and position.
            if (mediaItem == lastMediaItem) return
            lastMediaItem = mediaItem
            retryCount = 0
            lastPositionOnError = 0L
            handler.removeCallbacks(reconnectRunnable)
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            if (playbackState == Player.STATE_READY) {
                retryCount = 0
                handler.removeCallbacks(reconnectRunnable)
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            // Captured first so the reconnect resumes near the point of failure.
            lastPositionOnError = player.currentPosition
            handler.removeCallbacks(reconnectRunnable)
            // Erro 1002 ("behind live window"): volta para a posição padrão do stream ao vivo.
            if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
                try {
                    Log.d("UnitvPlayer", "⚠️ Player caiu do Live Window! Ajustando para posição padrão...")
                    player.seekToDefaultPosition() // Pula para a borda da transmissão
                    player.prepare()
                    player.play()
                } catch (e: Exception) {}
                return
            }

            // Backoff exponencial: 2s, 4s, 8s, 16s, máximo 30s
            val delayMs = (1L shl retryCount.coerceAtMost(4)) * 2000L
            val maxDelay = 30000L
            val finalDelay = delayMs.coerceAtMost(maxDelay)
            
            Log.d("UnitvPlayer", "💥 Erro no player! Tentativa ${retryCount + 1}. Agendando reconexão em ${finalDelay}ms")
            handler.postDelayed(reconnectRunnable, finalDelay)
            retryCount++
        }

        /**
         * Cancels any pending reconnect.
         */
        fun release() {
            handler.removeCallbacks(reconnectRunnable)
        }
    }

    /**
     * Polls once a second on the main thread. It restarts the stream after 20 s of buffering, 10 s
     * in IDLE, or 8 s of READY playback with an unchanged position.
     */
    private class GhostStallDetector(private val player: ExoPlayer) : Player.Listener {
        private val stallHandler = Handler(Looper.getMainLooper())
        private var lastPosition = 0L
        private var stuckCount = 0

        private val stallRunnable = object : Runnable {
            override fun run() {
                try {
                    // A released player is never polled again.
                    if (player.isReleased) return
                    // While paused the counter resets and polling continues, so paused time never
                    // leads to a restart.
                    if (!player.playWhenReady) {
                        stuckCount = 0
                        stallHandler.postDelayed(this, 1000)
                        return
                    }

                    val currentPos = player.currentPosition
                    val playbackState = player.playbackState
                    val isPlaying = player.isPlaying

                    // 1. Buffering infinito
                    if (playbackState == Player.STATE_BUFFERING) {
                        // The buffering restart reposts the check, as the state may stay BUFFERING;
                        // the other restarts change the state, and onPlaybackStateChanged resumes it.
                        if (++stuckCount >= 20) { // 20 segundos buffering max
                            Log.d("UnitvPlayer", "⏳ GhostStallDetector: 20s de buffering, reiniciando o player!")
                            stuckCount = 0
                            player.seekToDefaultPosition()
                            player.prepare()
                            player.play()
                            stallHandler.removeCallbacks(this)
                            stallHandler.postDelayed(this, 1000)
                        } else {
                            stallHandler.postDelayed(this, 1000)
                        }
                    } 
                    // Player parado em IDLE: prepara de novo após 10 segundos
                    else if (playbackState == Player.STATE_IDLE) {
                        if (++stuckCount >= 10) {
                            stuckCount = 0
                            player.prepare()
                            player.play()
                        } else {
                            stallHandler.postDelayed(this, 1000)
                        }
                    }
                    // 2. O Danado do Ghost Stall
                    else if (playbackState == Player.STATE_READY && isPlaying && currentPos == lastPosition) {
                        stuckCount++
                        if (stuckCount >= 8) { // 8 segundos com video congelado no mesmo MS
                            Log.d("UnitvPlayer", "👻 GHOST STALL DETECTADO! Imagem congelou mas player diz que tá tocando. Forçando restart!")
                            stuckCount = 0
                            player.seekToDefaultPosition()
                            player.prepare()
                            player.play()
                        } else {
                            stallHandler.postDelayed(this, 1000)
                        }
                    } 
                    else if (playbackState == Player.STATE_ENDED) {
                        // Fim de transmissao. Encerra o loop.
                        stallHandler.removeCallbacks(this)
                    }
                    else {
                        // Mexeu certinho. Reseta e continua
                        stuckCount = 0
                        lastPosition = currentPos
                        stallHandler.postDelayed(this, 1000) // Checa de novo em 1s
                    }
                } catch (e: Exception) {}
            }
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            // Removing first keeps at most one pending check. Every state except ENDED restarts
            // polling with the counter at zero.
            stallHandler.removeCallbacks(stallRunnable)
            if (playbackState != Player.STATE_ENDED) {
                lastPosition = player.currentPosition
                stuckCount = 0
                stallHandler.postDelayed(stallRunnable, 1000)
            }
        }
    }
}
