/*
 * Exercises the app's network helpers against the StandIn servers and checks one Compose screen.
 * Each test starts StandIn or signs in to it first, calls a helper, then checks both the helper's
 * result and, through StandIn.requested, that the expected request reached the server. Helpers are
 * waited on in two ways: onMain runs suspend calls on Dispatchers.Main and pumps the main looper
 * until they finish, while loadEpg is awaited through a CompletableFuture. The DNS test changes
 * the mode of the shared CustomDns instance and sets it back to system mode in a finally block, so
 * later tests do not resolve through DoH.
 */
package com.example.unitvplusnative

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import com.example.unitvplusnative.data.DefaultDataRepository
import com.example.unitvplusnative.data.XtreamRepository
import com.example.unitvplusnative.util.SpeedTestManager
import com.example.unitvplusnative.utils.CustomDns
import com.example.unitvplusnative.utils.EpgManager
import com.example.unitvplusnative.utils.ExoPlayerHelper
import com.example.unitvplusnative.utils.TrialManager
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The public calls (speed test, XMLTV guide, trial, DNS-over-HTTPS) and the template screen, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class PublicCallsTest {
    /**
     * The rule's activity serves as the Context for TrialManager, SettingsRepository and
     * CustomDns, and it hosts the composition in the last test.
     */
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    /** Runs [block] from Main while idling the main looper, so progress posted to Main is delivered. */
    private fun <T> onMain(block: suspend () -> T): T {
        // Stays null until the coroutine ends; holding the outcome as a Result lets an exception
        // thrown inside block be rethrown on the test thread by getOrThrow.
        var result: Result<T>? = null
        // Dispatchers.Main posts to the main looper, and here that looper runs only when the loop
        // below idles it.
        CoroutineScope(Dispatchers.Main).launch { result = runCatching { block() } }
        // Up to 600 rounds of idling plus a 50 ms sleep, about 30 s, before the timeout; the sleep
        // gives work on other threads, such as network I/O, time to post its result.
        repeat(600) {
            shadowOf(Looper.getMainLooper()).idle()
            result?.let { return it.getOrThrow() }
            Thread.sleep(50)
        }
        throw AssertionError("timed out")
    }

    /**
     * Asserted inside each progress callback, so the helpers must deliver progress on the main
     * thread.
     */
    private fun onMainThread() = assertSame(Looper.getMainLooper(), Looper.myLooper())

    @Test
    fun speedTestMeasuresPingDownloadAndUploadAgainstTheStandIn() {
        StandIn.start()
        val pings = mutableListOf<Int>()
        // testPing reports each sample through the callback and returns one figure: ten samples
        // are expected, and the result must equal their minimum.
        val ping = onMain { SpeedTestManager.testPing { onMainThread(); pings += it } }
        assertEquals(10, pings.size)
        assertEquals(pings.min(), ping)
        // Download and upload are only required to report a positive rate.
        assertTrue(onMain { SpeedTestManager.testDownload { onMainThread() } } > 0f)
        assertTrue(onMain { SpeedTestManager.testUpload { onMainThread() } } > 0f)
        // Requests are matched as "host path"; the download must ask for a body of 25,000,000
        // bytes.
        assertTrue(StandIn.requested("speed.cloudflare.com /__down?bytes=25000000").isNotEmpty())
        assertTrue(StandIn.requested("speed.cloudflare.com /__up").isNotEmpty())
    }

    @Test
    fun loadEpgParsesTheXmltvAndFindsTheProgrammeOnNow() {
        // signIn stores the session that the guide is fetched from; loadEpg reports success as a
        // Boolean, which is awaited for up to 60 s.
        val settings = StandIn.signIn(rule.activity)
        val done = CompletableFuture<Boolean>()
        EpgManager.loadEpg(settings) { done.complete(it) }
        assertTrue(done.get(60, TimeUnit.SECONDS))
        val now = System.currentTimeMillis()
        val onNow = EpgManager.getProgram("aurora.br")!!
        // The programme returned must be running now: its start is at or before now, and its stop
        // is after now.
        assertTrue(onNow.start <= now && now < onNow.stop)
        // The same programme the panel's short EPG gives as on now for that channel (stream 101).
        val shortEpg = runBlocking { XtreamRepository(settings).getXtreamEpg("101") }.getOrThrow()
        // Title and start time are compared as a pair, so the XMLTV guide and the short EPG must
        // agree on both.
        assertEquals(shortEpg.first().title to shortEpg.first().startMillis, onNow.title to onNow.start)
        // The stand-in sends three hours back; programmes that ended over an hour ago are dropped.
        val events = EpgManager.getEvents("aurora.br")!!
        // Every event kept must stop later than one hour (3,600,000 ms) before now.
        assertTrue(onNow in events && events.all { it.stop > now - 3_600_000 })
        // An id that is absent from the guide gives null rather than an error.
        assertNull(EpgManager.getProgram("nowhere.br"))
    }

    @Test
    fun bothTrialCallsReturnTheRefusal() {
        StandIn.start()
        val trial = TrialManager(rule.activity)
        // The refusal shows up as false for availability and as null for a generated trial; both
        // endpoints must still have been called.
        assertFalse(runBlocking { trial.checkTrialAvailability() })
        assertNull(runBlocking { trial.generateTrial() })
        assertTrue(StandIn.requested("generate_trial.php?action=check").isNotEmpty())
        assertTrue(StandIn.requested("generate_trial.php?action=generate").isNotEmpty())
    }

    @Test
    fun dohModesResolveThroughTheStandInAndCache() {
        StandIn.start()
        val dns = CustomDns.getInstance()
        val context = rule.activity
        try {
            dns.setMode(context, CustomDns.MODE_SYSTEM)
            // Moving from system mode to another mode is what clears the cache, so the first
            // lookup below has to reach the DoH server.
            dns.setMode(context, CustomDns.MODE_GOOGLE) // a change of mode empties the cache
            val asked = { StandIn.requested("/resolve?name=iptv.streamhub.example").size }
            val before = asked()
            assertEquals(listOf("127.0.0.1"), dns.lookup("iptv.streamhub.example").map { it.hostAddress })
            dns.lookup("iptv.streamhub.example")
            // Two lookups but only one request: the second answer comes from the cache.
            assertEquals(before + 1, asked())

            // Media requests go through ExoPlayerHelper's client, which resolves through CustomDns.
            dns.setMode(context, CustomDns.MODE_CLOUDFLARE)
            // Evicting pooled connections forces a new connection, so the client must resolve the
            // host again under the new mode instead of reusing an older socket.
            ExoPlayerHelper.okHttpClient.connectionPool.evictAll()
            val live = Request.Builder().url("http://iptv.streamhub.example/live/demo/demo123/101.m3u8").build()
            ExoPlayerHelper.okHttpClient.newCall(live).execute().use { assertEquals(200, it.code) }
            assertTrue(StandIn.requested("cloudflare-dns.com /dns-query?name=iptv.streamhub.example").isNotEmpty())

            // System mode reads the hosts file and asks no DoH server.
            dns.setMode(context, CustomDns.MODE_SYSTEM)
            // single() also asserts that the hosts file gives exactly one address.
            assertEquals("127.0.0.1", dns.lookup("karaoke.streamhub.example").single().hostAddress)
            assertTrue(StandIn.requested("name=karaoke.streamhub.example").isEmpty())
        } finally {
            // Restored even when an assertion fails, because the resolver instance and its mode
            // outlive this test.
            dns.setMode(context, CustomDns.MODE_SYSTEM)
        }
    }

    @Test
    fun mainNavigationGreetsEachItemOfTheRepository() {
        // The names come from the repository's first emission, so the checks follow whatever data
        // it holds.
        val names = runBlocking { DefaultDataRepository().data.first() }
        rule.setContent { MainNavigation() }
        // Waiting up to 15 s for the last greeting lets the list finish composing before every
        // greeting is asserted as displayed.
        rule.waitUntil(15_000) { rule.onAllNodesWithText("Hello ${names.last()}!").fetchSemanticsNodes().isNotEmpty() }
        names.forEach { rule.onNodeWithText("Hello $it!").assertIsDisplayed() }
    }
}
