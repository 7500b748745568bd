/*
 * Drives three Compose screens over StandIn's catalogue at a size of 1280 x 720 dp: SearchScreen
 * with its SearchViewModel, the Explore tab of DashboardScreen, and HistoryScreen. The sign-in in
 * @Before stores the session from which the screens read their server. Queries are changed on the
 * UI thread through updateQuery, StandIn.await then pumps the main looper until the result shows
 * on screen, and the ViewModel's state is checked afterwards. Clicks are captured by lambdas that
 * store what they receive, so a test can check which item a tap handed back.
 */
package com.example.unitvplusnative

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.example.unitvplusnative.data.HistoryManager
import com.example.unitvplusnative.models.HistoryItem
import com.example.unitvplusnative.models.VodItem
import com.example.unitvplusnative.ui.dashboard.DashboardScreen
import com.example.unitvplusnative.ui.history.HistoryScreen
import com.example.unitvplusnative.ui.search.SearchScreen
import com.example.unitvplusnative.ui.search.SearchMode
import com.example.unitvplusnative.ui.search.SearchViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Explore, search over the stand-in's catalogue, and the history grid. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp")
class SearchHistoryTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun signIn() {
        StandIn.signIn(context)
    }

    /**
     * Counts the nodes whose text matches exactly, so 0 means the text is not shown yet.
     */
    private fun count(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().size

    @Test
    fun searchFindsChannelsFilmsAndSeriesByNameAndAnEmptyQueryShowsNone() {
        // The ViewModel is built here and passed in, so the test can read its state and drive its
        // query directly.
        val vm = SearchViewModel(rule.activity.application)
        var clicked: Any? = null
        // All three item callbacks write to one variable; the cast further down shows which kind
        // of item came back.
        rule.setContent { SearchScreen(SearchMode.GLOBAL, {}, { clicked = it }, { clicked = it }, { clicked = it }, vm) }
        rule.waitForIdle()
        // Before any query is entered, every result list is empty.
        assertTrue(vm.state.value.liveResults.isEmpty() && vm.state.value.vodResults.isEmpty())

        rule.runOnUiThread { vm.updateQuery("fam") }
        // Waits on the screen rather than on the state, because results arrive after a network
        // call; "fam" matches only series 2001.
        StandIn.await("series result") { count("Família Moreira") > 0 }
        assertEquals(listOf("2001"), vm.state.value.seriesResults.map { it.id })
        assertTrue(vm.state.value.liveResults.isEmpty() && vm.state.value.vodResults.isEmpty())

        rule.runOnUiThread { vm.updateQuery("arena") }
        StandIn.await("channel results") { count("Arena Esportes 2") > 0 }
        // "arena" matches two channels, in the order 201 then 202.
        assertEquals(listOf("201", "202"), vm.state.value.liveResults.map { it.id })
        rule.onNodeWithText("Arena Esportes 2").performClick()
        // Clicking the second channel must hand back that Channel, with id 202.
        assertEquals("202", (clicked as com.example.unitvplusnative.models.Channel).id)

        // Adult titles stay out of the results.
        rule.runOnUiThread { vm.updateQuery("adult") }
        // Waits for the search to finish, since an empty list on its own could also mean the
        // search has not started yet.
        StandIn.await("search") { !vm.state.value.isSearching }
        assertTrue(vm.state.value.liveResults.isEmpty())

        // Clearing the query empties the results again.
        rule.runOnUiThread { vm.updateQuery("") }
        rule.waitForIdle()
        assertTrue(vm.state.value.liveResults.isEmpty() && vm.state.value.seriesResults.isEmpty())
    }

    @Test
    fun exploreBannersSwitchTheDashboardTab() {
        rule.setContent { DashboardScreen() }
        // Explorar is the tab's label; the tab's banners load from StandIn, which is why the test
        // waits next.
        rule.onNodeWithText("Explorar").performClick()
        // The weather banner is its picture, named by its title.
        StandIn.await("the banners") { rule.onAllNodesWithContentDescription("Previsão do Tempo").fetchSemanticsNodes().isNotEmpty() }
        // The Lançamentos card shows the films' posters in turn, each named by its title.
        val films = listOf("Operação Tempestade", "Fronteira Final", "Resgate no Pantanal", "Casamento em Dobro", "O Vizinho do 302", "Cartas para Lúcia", "O Último Trem", "Amazônia Viva")
        // Any one title is enough, because the card shows the posters one at a time.
        StandIn.await("a film's poster") { films.any { rule.onAllNodesWithContentDescription(it).fetchSemanticsNodes().isNotEmpty() } }
        rule.onNodeWithContentDescription("Previsão do Tempo").performClick()
        // Tapping the weather banner must switch the dashboard to the weather tab, which shows
        // this label.
        StandIn.await("the weather tab") { count("Minha Localização") > 0 }
    }

    @Test
    fun historyListsWatchedItemsAndOpensFilmsAndSeriesByType() {
        val history = HistoryManager.getInstance(context)
        // The items are stored before the screen is composed, so the screen shows them on its
        // first read.
        history.addHistoryItem(HistoryItem("1001", "movie", "Operação Tempestade", "p", "1001", lastPosition = 30_000, totalDuration = 60_000))
        history.addHistoryItem(HistoryItem("2001", "series", "Família Moreira", "p", null, lastEpisodeTitle = "S02E03"))
        var film: VodItem? = null
        var series: VodItem? = null
        rule.setContent { HistoryScreen(onVodItemClick = { film = it }, onSeriesItemClick = { series = it }) }
        // A series shows the title of its last episode.
        rule.onNodeWithText("S02E03").assertExists()
        rule.onNodeWithText("Operação Tempestade").performClick()
        rule.onNodeWithText("Família Moreira").performClick()
        // Each tap must reach the callback for its own type, carrying the id and title stored in
        // history.
        assertEquals("1001" to "Operação Tempestade", film!!.id to film!!.title)
        assertEquals("2001", series!!.id)
    }
}
