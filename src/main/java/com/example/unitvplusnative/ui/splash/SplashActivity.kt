/*
 * Decides at launch whether a saved token or saved username and password exist, shows an animated
 * logo for at least two seconds, then opens DashboardActivity or MainActivity. SplashActivity
 * picks the destination before composing and passes SplashScreen a callback. SplashScreen runs the
 * animation alongside an optional sign-in and a playlist preload capped at 8 seconds, then calls
 * that callback. signIn writes the session the panel returns into SettingsRepository and passes
 * the radio and weather URLs to RetrofitClient, so later reads see the refreshed values.
 */
package com.example.unitvplusnative.ui.splash

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.example.unitvplusnative.MainActivity
import com.example.unitvplusnative.R
import com.example.unitvplusnative.data.AuthRepository
import com.example.unitvplusnative.data.SettingsRepository
import com.example.unitvplusnative.data.XtreamRepository
import com.example.unitvplusnative.models.LoginRequest
import com.example.unitvplusnative.models.LoginResponse
import com.example.unitvplusnative.ui.dashboard.DashboardActivity
import com.example.unitvplusnative.util.DensityHelper
import kotlinx.coroutines.launch

class SplashActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Apply intended density
        DensityHelper.apply(this)

        // Auto-login is attempted when a token exists, or when both username and password are
        // non-empty; SplashScreen re-evaluates the same condition on its own SettingsRepository
        // instance.
        val settings = SettingsRepository(this)
        
        // Logical check: Should we attempt to go straight to dashboard?
        val shouldAttemptAutoLogin = settings.authToken != null || 
                (!settings.username.isNullOrEmpty() && !settings.password.isNullOrEmpty())

        setContent {
            // The destination is fixed here from the onCreate check, so a failed sign-in in
            // SplashScreen still leads to the dashboard; finish() keeps the splash out of the back
            // stack.
            val onSplashFinished = remember(shouldAttemptAutoLogin, this@SplashActivity) {
                {
                    val nextTarget = if (shouldAttemptAutoLogin) DashboardActivity::class.java else MainActivity::class.java
                    startActivity(Intent(this@SplashActivity, nextTarget))
                    finish()
                }
            }

            SplashScreen(
                onFinished = onSplashFinished
            )
        }
    }
}

@Composable
fun SplashScreen(onFinished: () -> Unit) {

    var scale = remember { mutableStateOf(1f) }
    var bgAlpha = remember { mutableStateOf(0.4f) }

    val context = androidx.compose.ui.platform.LocalContext.current

    // Keyed on Unit, so this runs once while SplashScreen stays composed; the animation is
    // launched as a child coroutine so the sign-in and preload below run alongside it instead of
    // after it.
    LaunchedEffect(Unit) {

        // Start animation in parallel
        launch {
            // Progress runs from 0 to 1 over 2000 ms, so at 0.5 the logo is scaled to 1.05 and the
            // gradient alpha is 0.7; at the end they reach 1.1 and 1.0.
            animate(
                initialValue = 0f,
                targetValue = 1f,
                animationSpec = tween(durationMillis = 2000)
            ) { progress, _ ->
                scale.value = 1f + 0.1f * progress
                bgAlpha.value = 0.4f + 0.6f * progress
            }
        }

        // Auto-login and data loading in parallel with animation
        val settings = SettingsRepository(context)

        // With only a token saved, signIn is skipped below but the playlist is still refreshed.
        if (settings.authToken != null || (!settings.username.isNullOrEmpty() && !settings.password.isNullOrEmpty())) {

            // The minimum-duration clock starts here, so it covers sign-in and preload but not the
            // animation launch.
            val startMillis = System.currentTimeMillis()

            val username = settings.username
            val password = settings.password

            if (!username.isNullOrEmpty() && !password.isNullOrEmpty()) {
                // The returned Result is not inspected here; any session fields it stores are read
                // by XtreamRepository, which is built next from the same settings.
                signIn(context, settings, username, password)
            }

            // Pre-load Xtream data, giving up after 8 seconds
            val xtreamRepository = XtreamRepository(settings)
            // If refreshPlaylist has not finished after 8000 ms it is cancelled and null is
            // returned, so the splash is not held longer than about sign-in time plus 8 seconds.
            kotlinx.coroutines.withTimeoutOrNull(8000) {
                xtreamRepository.refreshPlaylist()
            }

            // Ensure splash lasts at least 2 seconds total
            val elapsed = System.currentTimeMillis() - startMillis
            // For example, if 700 ms have passed, it waits another 1300 ms; if 3000 ms have
            // passed, it does not wait.
            if (elapsed < 2000) {
                kotlinx.coroutines.delay(2000 - elapsed)
            }
        } else {
            // Not logged in — keep the splash for 2 seconds
            kotlinx.coroutines.delay(2000)
        }

        // Navigate
        onFinished()
    }

    // Fondo oscuro
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF0A0F1D)),
        contentAlignment = Alignment.Center
    ) {

        // Gradiente animado
        Box(
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer { alpha = bgAlpha.value }
                .background(
                    brush = Brush.radialGradient(
                        colors = listOf(
                            Color(0xFF152244),
                            Color(0xFF0A0F1D)
                        ),
                        radius = 1200f
                    )
                )
        )

        // Logo con zoom
        Image(
            painter = painterResource(id = R.drawable.login_logo),
            contentDescription = "DuckPlay",
            contentScale = ContentScale.Fit,
            modifier = Modifier
                .width(280.dp)
                .graphicsLayer {
                    // The scale state is read inside graphicsLayer, so each animation frame
                    // updates the layer without recomposing the Image.
                    scaleX = scale.value
                    scaleY = scale.value
                }
        )
    }
}

/**
 * Logs in to the panel with this device's ANDROID_ID and, when it accepts, stores the session it
 * returns. The splash (saved credentials) and the login screen both sign in through it.
 */
internal suspend fun signIn(
    context: Context,
    settings: SettingsRepository,
    username: String,
    password: String
): Result<LoginResponse> {
    val authRepository = AuthRepository()
    // ANDROID_ID is sent in the deviceMac field, falling back to "UNKNOWN_DEVICE" when it is null.
    val deviceId = android.provider.Settings.Secure.getString(
        context.contentResolver,
        android.provider.Settings.Secure.ANDROID_ID
    ) ?: "UNKNOWN_DEVICE"

    val request = LoginRequest(
        username = username,
        password = password,
        deviceMac = deviceId
    )

    val loginResult = authRepository.login(request)

    if (loginResult.isSuccess) {
        val loginResponse = loginResult.getOrNull()

        // Settings change only when the call succeeded, status is true and dns is present;
        // otherwise the stored values stay as they were.
        if (loginResponse != null && loginResponse.status && loginResponse.dns != null) {
            // Refresh session data
            settings.dnsUrl = loginResponse.dns
            // The saved username and password are replaced by the IPTV credentials from the
            // response, and a missing expiry is stored as an empty string.
            settings.username = loginResponse.iptvUser
            settings.password = loginResponse.iptvPass
            settings.expirationDate = loginResponse.expiry ?: ""
            settings.apiKaraokeUrl = loginResponse.apiKaraokeUrl
            settings.apiRadioUrl = loginResponse.apiRadioUrl
            settings.apiWeatherUrl = loginResponse.apiWeatherUrl
            settings.apiGamesUrl = loginResponse.apiGamesUrl

            // Only the radio and weather URLs reach RetrofitClient; the karaoke and games URLs are
            // just stored.
            com.example.unitvplusnative.api.RetrofitClient.updateApiUrls(
                settings.apiRadioUrl,
                settings.apiWeatherUrl
            )
        }
    }
    // The Result is returned unchanged, including failures, so callers decide how to react.
    return loginResult
}
