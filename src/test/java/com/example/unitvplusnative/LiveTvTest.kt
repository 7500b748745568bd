/*
 * Drives HomeScreen, the live-TV tab, under Robolectric with remote key presses, clicks and long
 * presses. Results are checked through HomeViewModel's uiState, the semantics tree and StandIn's
 * request log. The touch-mode rule has order 0, so it runs before the compose rule launches the
 * activity. Each test signs in, sets the content, takes the activity's HomeViewModel and waits for
 * a channel to play; afterwards the last channel is cleared because the settings outlive the test.
 * Every key press is a down/up pair followed by settle, which advances the main clock 500 ms so
 * the screen's delayed focus retries have run before anything is asserted.
 */
package com.example.unitvplusnative

import android.view.KeyEvent.ACTION_DOWN
import android.view.KeyEvent.ACTION_UP
import android.view.KeyEvent.KEYCODE_DPAD_CENTER
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_LEFT
import android.view.KeyEvent.KEYCODE_DPAD_UP
import androidx.activity.ComponentActivity
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyPress
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.platform.app.InstrumentationRegistry
import com.example.unitvplusnative.models.ChannelCategory
import com.example.unitvplusnative.ui.home.HomeScreen
import com.example.unitvplusnative.ui.home.HomeUiState
import com.example.unitvplusnative.ui.home.HomeViewModel
import com.example.unitvplusnative.utils.ParentalControlManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** The live-TV tab (HomeScreen) against the stand-in IPTV server of the `demo` account. */
@RunWith(RobolectricTestRunner::class)
class LiveTvTest {
    /** A TV is not in touch mode: the activity starts out of it, so the rows take the remote's focus. */
    @get:Rule(order = 0)
    val remote = object : ExternalResource() {
        // This runs before the activity starts, because this rule's order is lower than the
        // compose rule's.
        override fun before() = InstrumentationRegistry.getInstrumentation().setInTouchMode(false)
    }

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<ComponentActivity>()

    /**
     * Taken from the activity's ViewModelProvider after setContent. The tests read its state and
     * also call it directly, as with playChannel and _uiState.
     */
    private lateinit var vm: HomeViewModel

    @Before
    fun openLiveTab() {
        StandIn.signIn(rule.activity)
        rule.setContent { HomeScreen() }
        // The key is the class, so this gives the activity-scoped HomeViewModel instance.
        vm = ViewModelProvider(rule.activity)[HomeViewModel::class.java]
        // The last channel watched, or else the first one, starts playing.
        waitFor("a channel playing") { content()?.selectedChannel != null }
        // Lets any focus moves from the first play finish before the test begins.
        settle()
    }

    /**
     * The view models get the first test's application (the view-model factory's shared instance),
     * so their settings outlive a test: none starts on the channel another one left playing.
     */
    @After
    fun forgetTheLastChannel() {
        // Without this, the next test would start on the channel this one left playing, not on the
        // first channel.
        vm.settingsRepo.lastChannelId = null
    }

    /**
     * Null while the state is anything other than Content, so wait conditions built on it keep
     * polling instead of failing.
     */
    private fun content() = vm.uiState.value as? HomeUiState.Content

    /**
     * Delegates to StandIn.await, passing a description of what is being waited for.
     */
    private fun waitFor(what: String, condition: () -> Boolean) = StandIn.await(what, condition)

    /** Lets the screen's focus retries (a few 60 ms steps) run. */
    private fun settle() = rule.mainClock.advanceTimeBy(500)

    private fun press(keyCode: Int) {
        // A full press, down then up, so the key is seen as pressed and released.
        for (action in listOf(ACTION_DOWN, ACTION_UP)) {
            rule.onRoot().performKeyPress(KeyEvent(android.view.KeyEvent(action, keyCode)))
        }
        rule.waitForIdle()
        settle()
    }

    /**
     * A text can match more than one node, and onNodeWithText would fail on that, so this takes
     * the first match.
     */
    private fun text(value: String) = rule.onAllNodesWithText(value)[0]

    /** Center opens the drawer on the playing channel; left there opens the categories. */
    private fun openCategories() {
        press(KEYCODE_DPAD_CENTER)
        press(KEYCODE_DPAD_LEFT)
        // The Favoritos entry appears only once the category list is showing.
        waitFor("the categories") { rule.onAllNodesWithText("Favoritos").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun categoriesLeadToChannelsAndAChosenChannelPlaysWithItsProgrammeNow() {
        openCategories()
        val names = listOf("Favoritos", "Todos Canais", "Canais Abertos", "Esportes", "Notícias", "Infantil", "Filmes e Séries")
        assertEquals(names, content()!!.categories.map { it.name })
        names.forEach { text(it).assertExists() }
        // The server's adult category is dropped from the list, PIN or not.
        rule.onNodeWithText("Adultos XXX").assertDoesNotExist()

        rule.onNodeWithText("Esportes").performClick()
        // Waits until the channel list holds the four sports channels, 201 to 204.
        waitFor("the sports channels") { content()?.channels?.map { it.id } == listOf("201", "202", "203", "204") }
        text("Placar TV").performClick()
        // Waits for both the selection and its EPG entry, since the programme text is loaded
        // separately.
        waitFor("Placar TV and its programme") { content()?.selectedChannel?.id == "203" && content()?.epgMap?.get("203") != null }
        // The label shows 3 and the name, separated by two spaces.
        rule.onNodeWithText("3  Placar TV").assertExists()
        text(content()!!.epgMap.getValue("203")).assertExists()
        rule.onNodeWithText("Arena Esportes").assertDoesNotExist()
        // A segment request under /hls/ shows that the player went past the playlist and fetched
        // media.
        waitFor("a segment of Placar TV") { StandIn.requested("/hls/demo/demo123/203/").isNotEmpty() }
        assertTrue(StandIn.requested("/live/demo/demo123/203.m3u8").isNotEmpty())
    }

    @Test
    fun aCategoryChosenWithTheRemoteHandsTheFocusToItsChannels() {
        // Starts on the first channel of the full list, which is not among the Infantil channels.
        vm.playChannel(content()!!.channels.first())
        openCategories()
        press(KEYCODE_DPAD_LEFT)
        rule.onNode(isFocused()).assertTextContains("Todos Canais")
        // Four steps down: Canais Abertos, Esportes, Notícias, Infantil.
        repeat(4) { press(KEYCODE_DPAD_DOWN) }
        rule.onNode(isFocused()).assertTextContains("Infantil")
        press(KEYCODE_DPAD_CENTER)
        waitFor("the kids' channels") { content()?.currentCategory?.name == "Infantil" }
        settle()
        // The playing channel is not among them: the first row takes the focus, and center plays it.
        rule.onNode(isFocused()).assertTextContains("Mundo Kids")
        press(KEYCODE_DPAD_CENTER)
        assertEquals("Mundo Kids", content()!!.selectedChannel!!.name)
    }

    @Test
    fun upAndDownZapThroughTheListWrappingAround() {
        // The list is that of the current category, in order, and is used to check the
        // wrap-around.
        val ids = content()!!.channels.map { it.id }
        vm.playChannel(content()!!.channels.first())
        // Up from the first channel wraps to the last one.
        press(KEYCODE_DPAD_UP)
        assertEquals(ids.last(), content()!!.selectedChannel!!.id)
        // Down from the last channel wraps back to the first.
        press(KEYCODE_DPAD_DOWN)
        assertEquals(ids.first(), content()!!.selectedChannel!!.id)
        // One more step down reaches the second channel, 102.
        press(KEYCODE_DPAD_DOWN)
        assertEquals("102", content()!!.selectedChannel!!.id)
        waitFor("the playlist of Rede Horizonte") { StandIn.requested("/live/demo/demo123/102.m3u8").isNotEmpty() }
    }

    @Test
    fun longPressTogglesAFavouriteThatFavoritosLists() {
        openCategories()
        // A long press on a channel row toggles that channel as a favourite.
        text("Rede Horizonte").performTouchInput { longClick() }
        waitFor("the favourite") { content()!!.favoriteChannelIds == setOf("102") }
        // A favourite channel's row shows an icon described as "Favorito".
        rule.onNodeWithContentDescription("Favorito").assertExists()

        rule.onNodeWithText("Favoritos").performClick()
        // Favoritos is the category with id "fav", and it lists only channel 102.
        waitFor("Favoritos listing it") { content()?.currentCategory?.id == "fav" && content()!!.channels.map { it.id } == listOf("102") }
        rule.onNodeWithText("TV Aurora").assertDoesNotExist()

        text("Rede Horizonte").performTouchInput { longClick() }
        // The second long press removes the favourite, so the Favoritos list becomes empty.
        waitFor("Favoritos emptied") { content()!!.channels.isEmpty() }
        rule.onNodeWithText("Rede Horizonte").assertDoesNotExist()
        assertTrue(content()!!.favoriteChannelIds.isEmpty())
    }

    @Test
    fun anAdultCategoryAsksForThePinWhenOneIsSet() {
        // Kept in a local so the finally block can reset the same manager.
        val parental = ParentalControlManager.getInstance(rule.activity)
        parental.setPin("1234")
        try {
            // The view model drops categories named with its adult words; one that only the
            // parental filter counts as adult stays listed behind the PIN.
            val shown = content()!!
            // Id "9" is the server's adult category, so once it is unlocked, loading it returns
            // that category's channels.
            vm._uiState.value = shown.copy(categories = shown.categories + ChannelCategory("9", "OnlyFans"))
            openCategories()
            rule.onNodeWithText("OnlyFans").performClick()
            rule.onNodeWithText("Digite o PIN").assertExists()

            // A wrong PIN shows a toast and keeps the dialog open, and the category stays "all".
            rule.onNode(hasSetTextAction()).performTextReplacement("0000")
            rule.onNodeWithText("Entrar").performClick()
            assertEquals("PIN incorreto", ShadowToast.getTextOfLatestToast())
            rule.onNodeWithText("Digite o PIN").assertExists()
            assertEquals("all", content()!!.currentCategory.id)

            rule.onNode(hasSetTextAction()).performTextReplacement("1234")
            rule.onNodeWithText("Entrar").performClick()
            // The right PIN closes the dialog and loads the category.
            waitFor("the adult category") { content()?.currentCategory?.id == "9" && content()!!.channels.isNotEmpty() }
            rule.onNodeWithText("Digite o PIN").assertDoesNotExist()
            text("XXX Noite Adulta").assertExists()
        } finally {
            // Locks again and sets the PIN to "0000", so "1234" does not carry into later tests.
            parental.lock()
            parental.setPin("0000")
        }
    }
}
