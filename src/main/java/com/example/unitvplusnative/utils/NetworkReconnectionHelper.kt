/*
 * Watches for any network that offers internet access and, when one becomes available, restarts
 * the given ExoPlayer if it is buffering or idle, so a stalled stream can recover once
 * connectivity returns. Callers must call start() to register the callback and stop() to
 * unregister it. The callback's work is posted to the main looper, so player calls run there
 * rather than on the connectivity callback thread. Loss of a network is only logged.
 */
package com.example.unitvplusnative.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class NetworkReconnectionHelper(context: Context, private val player: ExoPlayer) {

    private val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val mainHandler = Handler(Looper.getMainLooper())

    private val networkCallback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            Log.d("UnitvPlayer", "📡 Rede detectada pelo NetworkCallback! Voltando a ficar online...")
            mainHandler.post {
                // Only buffering or idle states count as stuck. A ready or ended player is left
                // untouched.
                if (player.playbackState == Player.STATE_BUFFERING || player.playbackState == Player.STATE_IDLE) {
                    try {
                        Log.d("UnitvPlayer", "🔄 Player estava travado! Forçando prepare() via NetworkReconnectionHelper")
                        // Seeking to the default position before prepare() restarts the current
                        // item from its default start instead of the position where it stalled.
                        player.seekToDefaultPosition()
                        player.prepare()
                        player.play()
                    } catch (e: Exception) {
                        Log.e("UnitvPlayer", "Erro ao tentar preparar player: ${e.message}")
                    }
                } else {
                    Log.d("UnitvPlayer", "▶️ Player já estava rodando, nenhuma ação necessária.")
                }
            }
        }

        override fun onLost(network: Network) {
            Log.d("UnitvPlayer", "❌ Rede Perdida detectada pelo NetworkCallback!")
        }
    }

    fun start() {
        try {
            // Requesting only the internet capability means onAvailable can fire for any matching
            // network, including a switch between networks, so a healthy player may also get this
            // callback; the state check above filters that case.
            val builder = NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            connectivityManager.registerNetworkCallback(builder.build(), networkCallback)
        } catch (e: Exception) {
            // ignore
        }
    }

    fun stop() {
        try {
            // Unregistering a callback that was never registered throws, and the catch swallows
            // it, so stop() is harmless even if start() failed.
            connectivityManager.unregisterNetworkCallback(networkCallback)
        } catch (e: Exception) {
            // ignore
        }
    }
}
