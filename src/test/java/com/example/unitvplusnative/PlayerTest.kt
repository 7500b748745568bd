package com.example.unitvplusnative

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.media3.common.MimeTypes
import androidx.media3.common.Player
import androidx.test.core.app.ApplicationProvider
import com.example.unitvplusnative.data.HistoryManager
import com.example.unitvplusnative.models.HistoryItem
import com.example.unitvplusnative.ui.player.PlayerActivity
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

/** The full-screen player opened by its intent on stand-in streams: overlay, results, history. */
@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    /**
     * The path under /movie/demo/demo123/ is what the later requested() check matches on.
     */
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val film = "http://iptv.streamhub.example/movie/demo/demo123/1001.mp4"

    @Before
    fun setUp() {
        // Every test gets the signed-in session, so PlayerActivity has an account to play with.
        StandIn.signIn(context)
        // Robolectric clears its codec lists after each test, so the codec goes in before open()
        // builds a player.
        StandInCodec.install()
    }

    /**
     * Every controller open() builds is kept here, so tearDown can destroy it and release its
     * player.
     */
    private val opened = mutableListOf<ActivityController<PlayerActivity>>()

    /**
     * setup() runs create, start and resume, so the player exists and is prepared before this
     * returns.
     */
    private fun open(url: String, type: String = "movie", start: Long = 0): PlayerActivity =
        Robolectric.buildActivity(
            PlayerActivity::class.java,
            PlayerActivity.createIntent(context, "1001", type, url, "Operação Tempestade", start)
        ).also { opened += it }.setup().get()

    /**
     * Destroys the activities (releasing their players) and lets Compose's main-thread dispatcher
     * run what it has scheduled: left queued, Robolectric's reset would drop it and the next
     * test's compositions would never recompose.
     */
    @After
    fun tearDown() {
        // An activity may already be finishing; each one still goes through pause, stop and
        // destroy.
        opened.forEach { it.pause().stop().destroy() }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    /**
     * Advances the main clock [stepMs] a step until [done]; real time passes as much, for the
     * stand-in and for Compose's effect delays (the 5 s history save), which run on the wall clock.
     */
    private fun runUntil(maxMs: Long = 20_000, stepMs: Long = 100, done: () -> Boolean): Boolean {
        // The loop runs maxMs / stepMs times, e.g. 20_000 / 100 = 200 steps. done() is checked
        // before each step and once after the last.
        repeat((maxMs / stepMs).toInt()) {
            if (done()) return true
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs))
            // The sleep lets the wall clock advance with Robolectric's clock, because the player
            // and the effect delays run on real time.
            Thread.sleep(stepMs)
        }
        return done()
    }

    private fun nodes(activity: Activity): List<SemanticsNode> {
        // Depth-first, this returns the first view that is a ViewRootForTest, i.e. the Compose
        // view; without Compose content the !! below throws.
        fun root(v: View): ViewRootForTest? = v as? ViewRootForTest
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { root(g.getChildAt(it)) } }
        val out = mutableListOf<SemanticsNode>()
        // The walk is pre-order over the unmerged tree, so texts inside buttons are separate
        // nodes.
        fun walk(n: SemanticsNode) { out += n; n.children.forEach(::walk) }
        walk(root(activity.window.decorView)!!.semanticsOwner.rootSemanticsNode)
        return out
    }

    private fun back(activity: Activity) {
        // The activity handles back on a full key press, so the down and up events are sent as a
        // pair.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        // Idling runs whatever the key posted, such as finish() and setResult(), before the
        // asserts read them.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun filmPlaysSavesItsPositionToHistoryAndBackReturnsIt() {
        val history = HistoryManager.getInstance(context)
        history.addHistoryItem(HistoryItem("1001", "movie", "Operação Tempestade", "p", "1001"))
        // The start position is queued before prepare(); the stand-in's ADTS film is not
        // seekable, so ExoPlayer plays it from 0.
        val activity = open(film, start = 10_000)
        val player = activity.exoPlayer!!
        // The title overlay has to be composed within 2 s of the start.
        assertTrue(runUntil(2_000) { nodes(activity).any { it.config.getOrNull(SemanticsProperties.Text)?.any { t -> t.text == "Operação Tempestade" } == true } })
        assertTrue(runUntil { player.playbackState == Player.STATE_READY && player.isPlaying })
        assertTrue(StandIn.requested("/movie/demo/demo123/1001.mp4").isNotEmpty())

        // The position is saved every 5 s once the duration is known. An ADTS file tells it only
        // when fully loaded, which the player's 15 s buffer may put off until about 45 s in.
        assertTrue(runUntil(120_000, 20) { (history.getItem("1001", "movie")?.lastPosition ?: 0) > 0 })
        val item = history.getItem("1001", "movie")!!
        assertEquals(film, item.streamUrl)
        assertTrue(item.totalDuration > 0)
        back(activity)
        assertTrue(activity.isFinishing)
        // RESULT_OK together with RESULT_POSITION is how the caller learns where playback stopped.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(shadowOf(activity).resultIntent.getLongExtra(PlayerActivity.RESULT_POSITION, 0) > 0)
    }

    @Test
    fun nextEpisodeButtonReturnsNextEpisodeWithThePosition() {
        val activity = open(film, type = "series")
        // The condition never holds, so this always idles the full second to let the overlay
        // compose; the result is ignored.
        runUntil(1_000) { false }
        nodes(activity).first { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains("Próximo") == true }
            .config[SemanticsActions.OnClick].action!!.invoke()
        assertTrue(activity.isFinishing)
        assertEquals(PlayerActivity.RESULT_NEXT_EPISODE, shadowOf(activity).resultCode)
        assertTrue(shadowOf(activity).resultIntent.hasExtra(PlayerActivity.RESULT_POSITION))
    }

    @Test
    fun forwardWhileTheDurationIsUnknownSeeksTenSecondsOn() {
        // Right after the start the player mostly doesn't yet know the film's duration (negative
        // while unknown); the forward button still moves 10 s on.
        val activity = open(film)
        val player = activity.exoPlayer!!
        nodes(activity).first { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains("Avançar 10s") == true }
            .config[SemanticsActions.OnClick].action!!.invoke()
        assertTrue(player.currentPosition >= 10_000)
    }

    @Test
    fun blankUrlAndPlaybackErrorsFinish() {
        // An empty URL finishes the activity during creation and shows the toast, before any
        // player is prepared.
        assertTrue(open("").isFinishing)
        assertEquals("Link de vídeo indisponível ou inválido", ShadowToast.getTextOfLatestToast())

        // The StandIn server does not serve 9999, so the playback error ends the activity with
        // RESULT_CANCELED.
        val missing = open("http://iptv.streamhub.example/movie/demo/demo123/9999.mp4")
        assertTrue(runUntil { missing.isFinishing })
        assertEquals(Activity.RESULT_CANCELED, shadowOf(missing).resultCode)
    }

    @Test
    fun liveStreamIsPreparedAsHlsAndNotSeeked() {
        val activity = open("http://iptv.streamhub.example/live/demo/demo123/101.m3u8", type = "live", start = 600_000)
        val player = activity.exoPlayer!!
        assertEquals(MimeTypes.APPLICATION_M3U8, player.currentMediaItem!!.localConfiguration!!.mimeType)
        // The position is checked both before and after READY: a live stream ignores the 600_000
        // ms start.
        assertTrue(player.currentPosition < 600_000)
        assertTrue(runUntil { player.playbackState == Player.STATE_READY })
        assertTrue(StandIn.requested("/hls/demo/demo123/101/").isNotEmpty())
        assertTrue(player.currentPosition < 600_000)
    }
}
