/*
 * Exposes, as Compose state, whether an internet-capable network is present. The effect first
 * reads the value from the active network. It then registers a callback that tracks the available
 * matching networks in a set and clears the flag only when that set empties. The callback is
 * unregistered on dispose or when the context changes.
 */
package com.example.unitvplusnative.ui.components

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

@Composable
fun rememberNetworkConnectivity(): State<Boolean> {
    val context = LocalContext.current
    // Starts true, so the first composition reads online before the effect's initial check runs.
    val isOnline = remember { mutableStateOf(true) }

    DisposableEffect(context) {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        
        // A thread-safe set is used because callbacks can run off the main thread; with two
        // networks up, losing one keeps the value true.
        val networks = java.util.concurrent.ConcurrentHashMap.newKeySet<Network>()
        val networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                networks.add(network)
                isOnline.value = true
            }

            // Offline only once no matching network with internet is left.
            override fun onLost(network: Network) {
                networks.remove(network)
                isOnline.value = networks.isNotEmpty()
            }
        }

        val networkRequest = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()

        // Initial check
        val network = connectivityManager.activeNetwork
        val capabilities = connectivityManager.getNetworkCapabilities(network)
        // A null active network or null capabilities gives false.
        isOnline.value = capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true

        connectivityManager.registerNetworkCallback(networkRequest, networkCallback)

        onDispose {
            connectivityManager.unregisterNetworkCallback(networkCallback)
        }
    }

    return isOnline
}
