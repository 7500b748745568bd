/*
 * Renders VodTab composables straight into a ComponentActivity on a 1280×720 landscape
 * configuration, and clicks through landing tiles, the catalogue grid and the film and series
 * details. A buffering spinner keeps recomposing, so automatic clock advance is off. until steps
 * the compose clock 50 ms at a time, with a real sleep between steps, for up to 600 rounds.
 * waitFor, waitGone and waitRequested are all built on it. Before each test signIn saves a session
 * and clears saved VOD favourites, so the favourites count starts at 0. The series test reaches
 * into the View hierarchy for the media3 PlayerView to set its repeat mode.
 */
package com.example.unitvplusnative

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import androidx.test.core.app.ApplicationProvider
import com.example.unitvplusnative.ui.landing.PlatformAsset
import com.example.unitvplusnative.ui.landing.animePlatforms
import com.example.unitvplusnative.ui.landing.kidsPlatforms
import com.example.unitvplusnative.ui.landing.moviesPlatforms
import com.example.unitvplusnative.ui.landing.seriesPlatforms
import com.example.unitvplusnative.ui.vod.VodTab
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Films, series, kids and anime tabs: landing tiles, the catalogue grid, film and series details. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp-land")
class VodTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()

    @Before
    fun signIn() {
        val context: Context = ApplicationProvider.getApplicationContext()
        // The session must exist before any VodTab is composed.
        StandIn.signIn(context)
        // Favourites saved by an earlier test of the run are still in the settings: start with none.
        context.getSharedPreferences("unitv_settings", Context.MODE_PRIVATE).edit().remove("favorite_vod_items").commit()
    }

    /**
     * Counts nodes in the merged tree, which is the rule's default.
     */
    private fun count(matcher: SemanticsMatcher) = rule.onAllNodes(matcher).fetchSemanticsNodes().size

    // The clock is driven by hand: the series modal's buffering spinner redraws forever, so the
    // screen never idles on its own.
    private fun until(what: String, condition: () -> Boolean) {
        // With auto-advance off, waitForIdle no longer moves time; only advanceTimeBy does. 600
        // rounds of a 50 ms sleep allow about 30 s of wall time.
        rule.mainClock.autoAdvance = false
        repeat(600) {
            rule.waitForIdle()
            rule.mainClock.advanceTimeBy(50)
            if (condition()) return
            Thread.sleep(50)
        }
        throw AssertionError("not seen: $what")
    }
    /**
     * The matcher's description becomes the label in the timeout error.
     */
    private fun waitFor(matcher: SemanticsMatcher) = until(matcher.description) { count(matcher) > 0 }
    private fun waitFor(text: String) = waitFor(hasText(text))
    private fun waitGone(text: String) = until("no $text") { count(hasText(text)) == 0 }
    private fun waitRequested(path: String) = until(path) { StandIn.requested(path).isNotEmpty() }
    /**
     * Back runs on the UI thread because the dispatcher is driven from the activity's main thread.
     */
    private fun back() = rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
    private fun click(text: String) = rule.onNodeWithText(text).performClick()

    /** A landing tab, its tiles, the tile entered, and what the grid it opens shows. */
    private class Landing(val type: String, val tiles: List<PlatformAsset>, val enter: String, val shows: SemanticsMatcher, val alsoShows: String)

    @Test
    fun eachLandingListsItsTilesAndEntersTheGrid() {
        // Changing this state recomposes the content with the new tab.
        var tab by mutableStateOf("movie")
        // key(tab) discards VodTab's remembered state on every switch, so each landing starts
        // fresh.
        rule.setContent { key(tab) { VodTab(tab) } }
        val landings = listOf(
            Landing("movie", moviesPlatforms, "lancamentos", hasSetTextAction() and hasText("lançamento"), "Nenhum conteúdo encontrado"),
            Landing("series", seriesPlatforms, "netflix", hasSetTextAction() and hasText("Netflix"), "Séries Nacionais"),
            Landing("kids", kidsPlatforms, "todos", hasText("Os Aventureiros do Quintal"), "Desenhos Infantis"),
            Landing("anime", animePlatforms, "todos", hasText("Espíritos da Montanha"), "Lâmina do Vento: O Filme"),
        )
        // Each landing is entered, checked and left with back before the next tab is set.
        for (landing in landings) {
            tab = landing.type
            // The featured poster, the tiles, then the two side cards, once the landing has loaded.
            val loaded = { until("${landing.type} tiles") { count(hasClickAction()) == landing.tiles.size + 3 } }
            // The poster comes first in click order, so tile i is at index 1 + i in the next line.
            loaded()
            rule.onAllNodes(hasClickAction())[1 + landing.tiles.indexOfFirst { it.id == landing.enter }].performClick()
            // The "Favoritos" category appearing shows that the grid has opened.
            waitFor("Favoritos")
            // For films and series, the search field holds the entered tile's text.
            waitFor(landing.shows)
            waitFor(landing.alsoShows)
            // Kids and anime list only their own categories.
            if (landing.type == "kids" || landing.type == "anime") assertEquals(0, count(hasText("Ação")) + count(hasText("Drama")))
            // Back closes the grid. The test then waits for "Favoritos" to disappear and for the
            // landing to reload before switching tabs.
            back()
            waitGone("Favoritos")
            loaded()
        }
    }

    @Test
    fun gridShowsTheChosenCategoryAndNarrowsWithTheSearch() {
        // Passing a platform opens the grid directly, skipping the landing.
        rule.setContent { VodTab("movie", platform = moviesPlatforms.first { it.id == "todos" }) }
        waitFor("Ação")
        click("Ação")
        // Waiting for a film outside the category to leave comes first; otherwise the checks below
        // could pass on the unfiltered list.
        waitGone("Casamento em Dobro")
        waitFor("Operação Tempestade")
        waitFor("Resgate no Pantanal")
        // The search narrows within the chosen category.
        rule.onNode(hasSetTextAction()).performTextInput("fronteira")
        waitGone("Operação Tempestade")
        waitFor("Fronteira Final")
    }

    @Test
    fun filmDetailsPlayAndTheFavouriteJoinsFavoritos() {
        rule.setContent { VodTab("movie", platform = moviesPlatforms.first { it.id == "todos" }) }
        waitFor("Ação")
        click("Ação")
        // The search leaves a single "Operação Tempestade" node, since onNodeWithText needs
        // exactly one match.
        rule.onNode(hasSetTextAction()).performTextInput("Operação")
        waitGone("Fronteira Final")
        click("Operação Tempestade")
        // The details show the director, then the cast joined with ", ", then related films.
        waitFor("Carlos Menezes")
        waitFor("Bruno Farias, Lívia Prado, Otávio Reis")
        waitFor("Filmes relacionados")
        waitFor("Fronteira Final")
        // The details screen has requested the film's stream for id 1001.
        waitRequested("/movie/demo/demo123/1001")

        // Both texts sit in one merged node: the favourites category with a count of 0.
        waitFor(hasText("Favoritos") and hasText("0"))
        click("Favoritar")
        // The button's label changes to "Favorito" once the film is saved.
        waitFor("Favorito")
        back()
        // After back, the grid's favourites count has risen to 1.
        waitFor(hasText("Favoritos") and hasText("1"))
        click("Favoritos")
        waitFor("Operação Tempestade")
    }

    private fun setRepeat(mode: Int) = rule.runOnUiThread {
        // Searches the View tree depth-first; non-ViewGroup views have no children and end the
        // recursion.
        fun players(v: View): List<PlayerView> =
            if (v is PlayerView) listOf(v) else (0 until ((v as? ViewGroup)?.childCount ?: 0)).flatMap { players((v as ViewGroup).getChildAt(it)) }
        // single() fails the test unless exactly one PlayerView is on screen.
        players(rule.activity.window.decorView).single().player!!.repeatMode = mode
    }

    @Test
    fun seriesDetailsListSeasonsAndEpisodesAndPlayOnToTheNextEpisode() {
        rule.setContent { VodTab("series", platform = seriesPlatforms.first { it.id == "todos" }) }
        waitFor("Família Moreira")
        click("Família Moreira")
        waitFor("Temporada 2")
        waitFor("Episódio 5")
        // With no decoders an episode ends once loaded, so the modal's player moves on to the
        // next one; repeating the episode holds it there.
        waitRequested("/series/demo/demo123/2001101")
        // Playback has already moved from the first requested episode to the next.
        waitRequested("/series/demo/demo123/2001102")
        // Holding the current episode lets the clicks below pick one without the player moving on.
        setRepeat(Player.REPEAT_MODE_ONE)

        click("Temporada 2")
        // Episodes of the season are grouped in ranges, and "21-24" must be opened before episode
        // 22 can be clicked.
        waitFor("21-24")
        click("21-24")
        waitFor("Episódio 24")
        click("Episódio 22")
        waitRequested("/series/demo/demo123/2001222")
        // The "Assistindo" content description marks the episode that is playing.
        waitFor(hasText("Episódio 22") and hasContentDescription("Assistindo"))

        // Let it end: the next episodes follow, up to the last one.
        setRepeat(Player.REPEAT_MODE_OFF)
        // With repeat off, playback moves on past episode 22.
        waitRequested("/series/demo/demo123/2001223")
        // Playback reaches episode 24, the last of the range.
        waitFor(hasText("Episódio 24") and hasContentDescription("Assistindo"))
    }
}
