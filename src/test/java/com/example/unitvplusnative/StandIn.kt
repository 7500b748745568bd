package com.example.unitvplusnative

import android.content.Context
import android.os.Looper
import com.example.standin.StandInServer
import com.example.unitvplusnative.api.RetrofitClient
import com.example.unitvplusnative.data.SettingsRepository
import org.robolectric.Shadows.shadowOf

/** Test side of the stand-in servers: starts them once per JVM and stores a signed-in session. */
object StandIn {
    /**
     * The server starts once per JVM; later calls return without starting it again.
     */
    fun start() = StandInServer.startOnce()

    /** The session a successful login of the stand-in's `demo` account leaves behind. */
    fun signIn(context: Context): SettingsRepository {
        start()
        val settings = SettingsRepository(context)
        settings.dnsUrl = "http://iptv.streamhub.example"
        settings.username = "demo"
        settings.password = "demo123"
        settings.apiKaraokeUrl = "https://karaoke.streamhub.example/api/"
        settings.apiRadioUrl = "https://de1.api.radio-browser.info/"
        settings.apiWeatherUrl = "https://api.open-meteo.com/"
        settings.apiGamesUrl = "https://site.api.espn.com/"
        // The radio and weather base URLs are also set on RetrofitClient, not only stored in the
        // settings.
        RetrofitClient.updateApiUrls(settings.apiRadioUrl, settings.apiWeatherUrl)
        return settings
    }

    /** Requests the stand-in saw whose "host path" contains [part]. */
    fun requested(part: String) = StandInServer.requests().filter { part in it }

    /** Idles the main looper (where the ViewModels' coroutines resume) until [done], for up to two minutes. */
    fun await(what: String, done: () -> Boolean) {
        // The loop makes 2400 tries of 50 ms, two minutes in all.
        repeat(2400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out waiting for $what")
    }
}
