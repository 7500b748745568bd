/*
 * Composes the weather and games screens into a ComponentActivity at 1280×720, with ViewModels
 * built by the test and passed in, so the test can read their state alongside the screen. await
 * only runs the main looper's pending tasks and sleeps 50 ms between checks, for about a minute at
 * most. weather() composes WeatherScreen and waits for a forecast. The location comes from the
 * last known GPS position when location permission is granted, and from the IP lookup otherwise.
 * The football test checks the match lists for two days, the standings, and findMatchChannel
 * looking channels up through XtreamRepository.
 */
package com.example.unitvplusnative

import android.Manifest
import android.app.Application
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.example.unitvplusnative.data.XtreamRepository
import com.example.unitvplusnative.ui.games.GamesScreen
import com.example.unitvplusnative.ui.games.GamesViewModel
import com.example.unitvplusnative.ui.games.findMatchChannel
import com.example.unitvplusnative.ui.weather.WeatherScreen
import com.example.unitvplusnative.ui.weather.WeatherViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The weather and football tabs against the stand-in's weather, geocoding, IP and football APIs. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp")
class WeatherFootballTest {
    @get:Rule
    val rule = createAndroidComposeRule<ComponentActivity>()
    /**
     * The same Application backs the ViewModels and the shadows where permissions and location are
     * set.
     */
    private val app: Application = ApplicationProvider.getApplicationContext()

    /** Idles the main looper (where the ViewModels' coroutines resume) until [done], for up to a minute. */
    private fun await(what: String, done: () -> Boolean) {
        // 1200 rounds of a 50 ms sleep allow about 60 s.
        repeat(1200) {
            // idle() runs the tasks due now without moving the looper's clock.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(50)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private fun weather(): WeatherViewModel {
        // Built outside setContent so the test keeps the reference and reads its state directly.
        val vm = WeatherViewModel(app)
        rule.setContent { WeatherScreen(vm) }
        // Compose is set first, then the wait, so the screen shows the forecast by the time the
        // test reads it.
        awaitForecast(vm)
        return vm
    }

    /**
     * Loading must be over and days present; either check alone could pass on an intermediate
     * state.
     */
    private fun awaitForecast(vm: WeatherViewModel) =
        await("the forecast") { vm.state.value.let { !it.isLoading && it.dailyForecast.isNotEmpty() } }

    @Test
    fun weatherShowsTheForecastOfTheIpLocation() {
        StandIn.signIn(app)
        val state = weather().state.value
        // The stand-in's IP table puts 127.0.0.1 in Curitiba.
        assertEquals("Curitiba", state.selectedLocation?.name)
        // The forecast request carries the IP location's coordinates.
        assertTrue(StandIn.requested("latitude=-25.4278&longitude=-49.2731").isNotEmpty())
        rule.onNodeWithText("Curitiba").assertExists()
        rule.onNodeWithText("Minha Localização").assertExists()
        assertEquals(7, state.dailyForecast.size)
        val today = state.dailyForecast.first()
        val description = WeatherViewModel.getWeatherDescription(today.weatherCode)
        // The first day is labelled "Hoje" and shares a merged node with its weather description.
        rule.onNode(hasText("Hoje") and hasText(description)).assertExists()
        val second = state.dailyForecast[1]
        // Substrings 8–10 and 5–7 of a yyyy-MM-dd date give the day and month, shown as dd/MM.
        rule.onNode(hasText(second.date.substring(8, 10) + "/" + second.date.substring(5, 7))
            and hasText(WeatherViewModel.getWeatherDescription(second.weatherCode))).assertExists()
        // No save button for the detected place.
        rule.onNodeWithText("Salvar Cidade").assertDoesNotExist()
    }

    @Test
    fun weatherUsesTheLastGpsFixFirst() {
        StandIn.signIn(app)
        // Granted before the ViewModel is built, so its first location lookup may use GPS.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = -22.90642; longitude = -43.18223 }
        // The ShadowLocationManager hands this position back as the last known GPS location.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)

        val loc = weather().state.value.selectedLocation!!
        assertEquals("user_gps", loc.id)
        // The forecast request carries the GPS coordinates with the same five decimals.
        assertTrue(StandIn.requested("latitude=-22.90642&longitude=-43.18223").isNotEmpty())
        rule.onNodeWithText("Sua Localização (GPS)").assertExists()
    }

    @Test
    fun aSearchedCityLoadsItsForecastAndIsSavedThenRemoved() {
        StandIn.signIn(app)
        val vm = weather()
        // Clicking the placeholder opens the search input.
        rule.onNodeWithText("Buscar Cidade...").performClick()
        rule.onNode(hasSetTextAction()).performTextInput("Salv")
        rule.onNodeWithText("Buscar").performClick()
        await("the search results") { vm.state.value.searchResults.isNotEmpty() }
        // Each result is labelled as city, state, country.
        rule.onNodeWithText("Salvador, Bahia, Brasil").performClick()
        awaitForecast(vm)
        assertEquals("Salvador", vm.state.value.selectedLocation?.name)
        // Choosing a result clears the result list.
        assertTrue(vm.state.value.searchResults.isEmpty())
        assertTrue(StandIn.requested("latitude=-12.97111&longitude=-38.51083").isNotEmpty())

        rule.onNodeWithText("Salvar Cidade").performClick()
        // The save must finish before a new ViewModel reads the saved list back.
        rule.waitForIdle()
        assertEquals(listOf("Salvador"), WeatherViewModel(app).state.value.savedLocations.map { it.name })
        // The saved city shows as a chip.
        rule.onNode(hasText("Salvador") and hasClickAction()).assertExists()

        rule.onNodeWithText("Remover Cidade").performClick()
        rule.waitForIdle()
        assertTrue(WeatherViewModel(app).state.value.savedLocations.isEmpty())
        // Once the city is removed, the save button returns.
        rule.onNodeWithText("Salvar Cidade").assertExists()
    }

    @Test
    fun footballListsTodayAndTomorrowShowsTheTableAndFindsAMatchChannel() {
        val settings = StandIn.signIn(app)
        val vm = GamesViewModel(app)
        var channelNames: List<String>? = null
        // onPlayChannel records the channel names the screen asks to play, instead of starting
        // playback.
        rule.setContent { GamesScreen(vm, focusCategoriesTrigger = 0, onPlayChannel = { channelNames = it }) }
        val dayFormat = SimpleDateFormat("dd/MM", Locale.getDefault())
        fun awaitDay(day: String) = await("the matches of $day") {
            vm.uiState.value.let { !it.isLoading && it.matches.isNotEmpty() && it.matches.all { m -> m.date == day } }
        }

        // Today's date in dd/MM, the format the matches carry.
        awaitDay(dayFormat.format(Calendar.getInstance().time))
        // Latest kick-off first; equal times keep the league order of the requests.
        assertEquals(listOf("Ferroviário", "Serrano", "Tupi", "Cerrado", "Planalto", "Costa Dorada", "Northbridge"),
            vm.uiState.value.matches.map { it.homeTeamName })
        // The row's text starts with the kick-off time and the status, so it is matched as a
        // substring.
        rule.onNode(hasText("Cerrado") and hasText("1 x 1") and hasText("18:30 | Ao Vivo |", substring = true)).assertExists()
        // On screen, the finished status appears in capitals.
        rule.onNode(hasText("Planalto") and hasText("16:00 | ENCERRADO |", substring = true)).assertExists()

        rule.onNodeWithText("Cerrado").performClick()
        // The broadcaster names reach onPlayChannel split into separate entries and lowercased.
        assertEquals(listOf("arena esportes", "placar tv"), channelNames)
        val repo = XtreamRepository(settings)
        // findMatchChannel suspends, so runBlocking waits for its lookup through the repository.
        val channel = runBlocking { findMatchChannel(repo, channelNames!!) }
        assertEquals("201" to "Arena Esportes", channel?.id to channel?.name)
        // A name with no matching channel gives null.
        assertNull(runBlocking { findMatchChannel(repo, listOf("canal inexistente")) })

        rule.onNodeWithText("Jogos de Amanhã").performClick()
        // Tomorrow is today's date plus one day of the year, in the same format.
        awaitDay(dayFormat.format(Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 1) }.time))
        assertEquals(listOf("Náutico RG", "Baía Azul", "Andino", "Litoral", "Northbridge", "Valle Alto", "Riverside"),
            vm.uiState.value.matches.map { it.homeTeamName })

        // Opens the standings, which load asynchronously.
        rule.onNodeWithText("Classificação").performClick()
        await("the standings") { vm.uiState.value.let { !it.isLoading && it.standings.isNotEmpty() } }
        assertEquals(8, vm.uiState.value.standings.size)
        rule.onNodeWithText("Pos").assertExists()
        // The first row has position 1, 30 points and goal difference +14.
        rule.onNode(hasText("1") and hasText("Atlético Serrano") and hasText("30") and hasText("+14")).assertExists()
        // The last of the eight rows has position 8, 10 points and goal difference -14.
        rule.onNode(hasText("8") and hasText("Independente Ribeirão") and hasText("10") and hasText("-14")).assertExists()
    }
}
