/*
 * Drives the karaoke and radio Compose screens under Robolectric at a 1280×720 dp size, against
 * StandIn's karaoke API, radio directory and stream hosts. Loading happens asynchronously, so each
 * check first waits: on visible text through count and waitFor, or on a request reaching the
 * server through waitForRequest. Every test signs in first. The fallback test repoints the radio
 * API and signs in again in finally, so later tests get the URLs back.
 */
package com.example.unitvplusnative

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.getUnclippedBoundsInRoot
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.example.unitvplusnative.api.RetrofitClient
import com.example.unitvplusnative.ui.karaoke.KaraokeScreen
import com.example.unitvplusnative.ui.radio.RadioScreen
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The karaoke and radio tabs against the stand-in's karaoke API, radio directory and streams. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp")
class KaraokeRadioTest {
    /**
     * Hosts the screen under test in a plain ComponentActivity through setContent.
     */
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun signIn() {
        StandIn.signIn(context)
    }

    /**
     * Counts the nodes whose whole text equals the given text. onAllNodesWithText matches exact
     * text by default.
     */
    private fun count(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().size
    /**
     * waitUntil throws if the text has not appeared within 15 s, which fails the test.
     */
    private fun waitFor(text: String) = rule.waitUntil(15_000) { count(text) > 0 }
    private fun waitForRequest(part: String) = rule.waitUntil(30_000) { StandIn.requested(part).isNotEmpty() }

    @Test
    fun karaokeListsGenresPlaysAClipAndFavouritesIt() {
        rule.setContent { KaraokeScreen() }
        waitFor("Sertanejo")
        val genres = listOf("Favoritos", "Sertanejo", "MPB", "Pagode", "Rock Nacional", "Internacional", "Infantil")
        // The genre tops must already be in ascending order, so the genres are stacked vertically
        // in this order with Favoritos first.
        val tops = genres.map { rule.onNodeWithText(it).getUnclippedBoundsInRoot().top }
        assertEquals(tops.sorted(), tops)

        rule.onNodeWithText("Sertanejo").performClick()
        waitFor("Estrada de Terra - Dupla Exemplo")
        // Before the modal opens, the other clip appears once, in the genre list.
        assertEquals(1, count("Viola na Varanda - Zé e Tião"))

        // The clip opens the modal, whose player asks the stand-in for the clip; the genre's other
        // clips are its related ones.
        rule.onNodeWithText("Estrada de Terra - Dupla Exemplo").performClick()
        waitFor("Mais Músicas")
        waitForRequest("karaoke.streamhub.example /media/sertanejo-estrada-de-terra.mp4")
        // The other clip now appears twice: in the genre list behind the modal and among the
        // modal's related clips.
        assertEquals(2, count("Viola na Varanda - Zé e Tião"))

        rule.onNodeWithText("Favoritar").performClick()
        // The button's label switches once the clip is a favourite.
        waitFor("Desfavoritar")
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        // The back press closes the modal, which removes its "Mais Músicas" heading.
        rule.waitUntil(5_000) { count("Mais Músicas") == 0 }
        rule.onNodeWithText("Favoritos").performClick()
        // The Favoritos genre lists only the clip favourited above.
        rule.waitUntil(5_000) { count("Viola na Varanda - Zé e Tião") == 0 }
        assertEquals(1, count("Estrada de Terra - Dupla Exemplo"))
    }

    @Test
    fun radioListsTheSelectedCategoryAndPlaysAStation() {
        rule.setContent { RadioScreen() }
        waitFor("Rádio Serra FM")
        // The category shown first does not include the sertanejo stations.
        assertEquals(0, count("Viola Caipira FM"))

        rule.onNodeWithText("Sertanejo & Modão").performClick()
        waitFor("Viola Caipira FM")
        assertEquals(1, count("Sertão Raiz"))
        assertEquals(0, count("Rádio Serra FM"))

        // Playing a station requests its stream and shows it in the now-playing bar as well.
        rule.onNodeWithText("Viola Caipira FM").performClick()
        waitForRequest("radio.streamhub.example /stream/viola-caipira")
        // Two nodes: the station's row and the now-playing bar.
        rule.waitUntil(5_000) { count("Viola Caipira FM") == 2 }
    }

    @Test
    fun radioFallsBackToTheBuiltInStationsWhenTheApiFails() {
        // Only the radio base URL is set, to the radio host, and the second argument is null. The
        // test's name says the directory call then fails, and the screen falls back to its
        // built-in stations.
        RetrofitClient.updateApiUrls("https://radio.streamhub.example/", null)
        try {
            rule.setContent { RadioScreen() }
            waitFor("Hunter.FM Pop Hits")
            assertEquals(1, count("Rádio Metropolitana FM"))
        } finally {
            // Signing in again puts back the API URLs that later tests expect.
            StandIn.signIn(context)
        }
    }
}
