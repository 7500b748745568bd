/*
 * Builds each screen's ViewModel straight from the test Application and polls its exposed state
 * until a loaded shape appears, then checks ordering, filtering, favourites and fallbacks. setUp
 * empties DataCache, which lives outside any one ViewModel, and saves a session so every ViewModel
 * starts signed in. The private await drives the main looper's clock in 50 ms steps and sleeps 50
 * ms of real time between them, so both delay() calls and network threads can progress. Two tests
 * move the network elsewhere, one to a local HttpServer through settings.dnsUrl and one through
 * RetrofitClient.updateApiUrls. Each restores its change in a finally block.
 */
package com.example.unitvplusnative

import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.example.unitvplusnative.api.RetrofitClient
import com.example.unitvplusnative.data.DataCache
import com.example.unitvplusnative.data.SettingsRepository
import com.example.unitvplusnative.models.*
import com.example.unitvplusnative.ui.dashboard.DashboardViewModel
import com.example.unitvplusnative.ui.explore.ExploreViewModel
import com.example.unitvplusnative.ui.games.GamesViewModel
import com.example.unitvplusnative.ui.home.*
import com.example.unitvplusnative.ui.karaoke.KaraokeViewModel
import com.example.unitvplusnative.ui.radio.RadioViewModel
import com.example.unitvplusnative.ui.vod.*
import com.example.unitvplusnative.ui.weather.WeatherViewModel
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The ViewModels over the stand-in: what each screen's state holds once its data has loaded. */
@RunWith(RobolectricTestRunner::class)
class ViewModelsTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Reassigned in setUp before each test, from the session signIn saves.
     */
    private lateinit var settings: SettingsRepository

    @Before
    fun setUp() {
        // DataCache is shared by every ViewModel and every test of the run. Without clearing it, a
        // test could read data an earlier test loaded.
        DataCache.clear()
        settings = StandIn.signIn(app)
    }

    /** Runs the main looper (advancing its clock, for delay()) until [read] gives a value, for at most 20 s. */
    private fun <T> await(read: () -> T?): T {
        // 400 rounds of a 50 ms sleep give about 20 s of wall time. The looper's 50 ms are virtual
        // time and add nothing to it.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            // A non-null value ends the loop with a non-local return from await.
            read()?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("state not reached in time")
    }

    @Test
    fun homeShowsTheProgrammeOnNowForThePlayingChannel() {
        val vm = HomeViewModel(app)
        // Reaching Content is not enough: the guide loads after the channels, so the wait holds
        // until the selected channel's id is in epgMap.
        val s = await { (vm.uiState.value as? HomeUiState.Content)?.takeIf { it.selectedChannel?.id in it.epgMap } }
        assertEquals("TV Aurora", s.selectedChannel?.name)
        // "fav" and "all" come before the server's categories.
        assertEquals(listOf("fav", "all", "1", "2", "3", "4", "5"), s.categories.map { it.id })
        // No channel of category "9" reaches the state.
        assertTrue(s.channels.none { it.categoryId == "9" })
        val now = System.currentTimeMillis()
        // Every channel with a guide shows the programme running now.
        assertTrue(s.epgMap.all { (id, title) -> s.fullEpgMap.getValue(id).first { now >= it.startMillis && now < it.endMillis }.title == title })
    }

    /**
     * Requiring every item's category among the current categories rejects a state whose items
     * still belong to the previous tab.
     */
    private fun VodState.loadedTab() = takeIf { !isLoadingItems && items.isNotEmpty() && items.all { i -> categories.any { it.id == i.categoryId } } }

    @Test
    fun vodKidsAndAnimeTabsListOnlyTheirCategories() {
        val vm = VodViewModel(app)
        vm.loadData("kids")
        val kids = await { vm.state.value.loadedTab() }
        // Favourites come first, then prefixed ids that mix one film category and one series
        // category.
        assertEquals(listOf("favorites", "movie_13", "series_22"), kids.categories.map { it.id })
        assertEquals(setOf("A Tartaruga Veloz", "Pipoca e o Dragão de Papel", "Os Aventureiros do Quintal"), kids.items.map { it.title }.toSet())
        vm.loadData("anime")
        // The extra check on the second category's id is needed: without it, loadedTab would
        // accept the kids state that is still in place.
        val anime = await { vm.state.value.takeIf { it.categories.getOrNull(1)?.id == "movie_14" }?.loadedTab() }
        assertEquals(listOf("favorites", "movie_14", "series_23"), anime.categories.map { it.id })
        assertEquals(setOf("Lâmina do Vento: O Filme", "Espíritos da Montanha"), anime.items.map { it.title }.toSet())

        // A quick switch to the films tab drops the kids load still fetching its series categories.
        DataCache.vodCategories.remove("series")
        vm.loadData("kids")
        vm.loadData("movie")
        // The films tab uses plain numeric category ids such as "10", unlike the prefixed ids of
        // kids and anime.
        val films = await { vm.state.value.takeIf { it.categories.getOrNull(1)?.id == "10" }?.loadedTab() }
        // Two seconds more, ample for the stand-in to answer a kids load left running.
        repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(50) }
        // The state must be unchanged from the loaded films tab.
        assertEquals(films, vm.state.value)
    }

    @Test
    fun vodFavouritesCountGoesUpForTheTabsModalityOnly() {
        val vm = VodViewModel(app)
        vm.loadData("movie")
        val loaded = await { vm.state.value.takeIf { !it.isLoadingCategories && it.categories.isNotEmpty() } }
        // Before any favourite is saved, the favourites category sits first with a count of 0.
        assertEquals(VodCategory("favorites", "Favoritos", 0), loaded.categories[0])
        settings.toggleVodFavorite(VodItem("1001", title = "Operação Tempestade", categoryId = "10"), "movie")
        settings.toggleVodFavorite(VodItem("1002", title = "Fronteira Final", categoryId = "10"), "movie")
        // Saved under "kids", so it must not count in the films tab.
        settings.toggleVodFavorite(VodItem("1031", title = "A Tartaruga Veloz", categoryId = "13"), "kids")
        vm.invalidateFavoritesCache()
        // Read without waiting, so invalidateFavoritesCache must update the count before it
        // returns: 2 films, with the kids item left out.
        assertEquals(2, vm.state.value.categories[0].count)
        vm.selectCategory("favorites")
        val favs = await { vm.state.value.takeIf { !it.isLoadingItems && it.items.size == 2 } }
        // The later toggled film comes first, so the list is not in toggle order.
        assertEquals(listOf("Fronteira Final", "Operação Tempestade"), favs.items.map { it.title })
    }

    @Test
    fun seriesDetailSortsTheServersSeasonsAndPreselectsTheFirst() {
        val vm = SeriesDetailViewModel(app)
        // The title "?" and the missing year are replaced from the server's answer, as the next
        // asserts show.
        vm.loadSeriesDetails(VodItem("2001", type = "series", title = "?"))
        val s = await { vm.state.value.takeIf { it.infoResponse != null } }
        assertEquals(listOf(1, 2) to 1, s.infoResponse?.seasons?.map { it.seasonNumber } to s.selectedSeasonNum)
        assertEquals("Família Moreira" to 2019, s.seriesItem?.title to s.seriesItem?.year)
    }

    @Test
    fun seriesDetailBuildsSeasonsFromNumericEpisodeKeysWhenTheServerSendsNone() {
        // An Xtream server whose get_series_info has episodes but no "seasons" array.
        val body = """{"info":{"name":"Sem Temporadas"},"episodes":{"3":[{"id":"1"}],"1":[{"id":"2"},{"id":"3"}],"x":[{"id":"4"}]}}""".toByteArray()
        // Port 0 lets the system pick a free port, which the test reads back from server.address.
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        // Every request under /player_api.php gets the same body, whatever action it asks for.
        server.createContext("/player_api.php") { it.sendResponseHeaders(200, body.size.toLong()); it.responseBody.use { out -> out.write(body) } }
        server.start()
        try {
            // Set before the ViewModel is built, so its requests go to this server.
            settings.dnsUrl = "http://localhost:${server.address.port}"
            val vm = SeriesDetailViewModel(app)
            vm.loadSeriesDetails(VodItem("9", type = "series", title = "?"))
            val seasons = await { vm.state.value.infoResponse?.seasons }
            assertEquals(listOf(Triple(1, "Temporada 1", "2"), Triple(3, "Temporada 3", "1")), seasons.map { Triple(it.seasonNumber, it.name, it.episodeCount) })
            assertEquals(1, vm.state.value.selectedSeasonNum)
        } finally {
            // Stops at once, with no grace period, even when an assert failed.
            server.stop(0)
        }
    }

    @Test
    fun karaokeListsGenresWithFavouritesFirst() {
        // Saved before the ViewModel exists, so its first load already includes the favourite.
        settings.toggleKaraokeFavorite(KaraokeClip("Minha", "minha.mp4", "https://karaoke.streamhub.example/media/minha.mp4"))
        val vm = KaraokeViewModel(app)
        val s = await { vm.state.value.takeIf { !it.isLoading && it.genres.isNotEmpty() } }
        assertEquals(listOf("favorites", "sertanejo", "mpb", "pagode"), s.genres.take(4).map { it.path })
        // The favourites genre is selected first, so its single clip is what the state shows on
        // opening.
        assertEquals(listOf("Favoritos", 1, listOf("Minha")), listOf(s.genres[0].name, s.genres[0].count, s.clips.map { it.name }))
        vm.selectGenre(s.genres[1])
        // More than one clip tells the sertanejo list apart from the single favourite still shown
        // before it loads.
        val clips = await { vm.state.value.takeIf { !it.isLoading && it.clips.size > 1 }?.clips }
        assertEquals("Estrada de Terra - Dupla Exemplo", clips[0].name)
        assertTrue(clips.all { it.url.startsWith("https://karaoke.streamhub.example/media/sertanejo-") })
    }

    @Test
    fun radioSortsTheStationsIntoItsCategories() {
        val vm = RadioViewModel(app)
        // After loading, the default category's stations are shown.
        val pop = await { vm.state.value.takeIf { !it.isLoading } }
        assertEquals(setOf("Rádio Serra FM", "Capital Hits 98.1"), pop.stations.map { it.name }.toSet())
        vm.selectCategory(pop.categories.first { it.id == "sertanejo" })
        // Selecting a category filters the loaded stations synchronously; no wait is needed.
        assertEquals(setOf("Viola Caipira FM", "Sertão Raiz"), vm.state.value.stations.map { it.name }.toSet())
        // A region is told by the whole state name: Distrito Federal is not Alagoas' "al".
        vm.selectCategory(pop.categories.first { it.id == "centro_oeste" })
        assertEquals(listOf("Cerrado FM"), vm.state.value.stations.map { it.name })
        vm.selectCategory(pop.categories.first { it.id == "noticias" })
        assertEquals(setOf("Notícias Já AM", "Bola Rolando"), vm.state.value.stations.map { it.name }.toSet())
        // Every news station's stream URL lies under the same stream path.
        assertTrue(vm.state.value.stations.all { it.streamUrl.startsWith("https://radio.streamhub.example/stream/") })
    }

    @Test
    fun radioFallsBackToItsBuiltInStationsWhenTheApiFails() {
        // A base URL that serves no radio data makes the fetch fail.
        RetrofitClient.updateApiUrls("https://app.streamhub.example/nothing/", null)
        try {
            val vm = RadioViewModel(app)
            val s = await { vm.state.value.takeIf { !it.isLoading } }
            // The built-in list replaces the API's, and no error is reported.
            assertEquals(listOf("Hunter.FM Pop Hits", "Hunter.FM Pop2k", "Rádio Metropolitana FM"), s.stations.map { it.name })
            assertNull(s.error)
            vm.selectCategory(s.categories.first { it.id == "rock" })
            assertEquals(listOf("Hunter.FM Rock"), vm.state.value.stations.map { it.name })
        } finally {
            // RetrofitClient keeps its URLs beyond this ViewModel, so they are set back for later
            // tests even when an assert fails.
            RetrofitClient.updateApiUrls(settings.apiRadioUrl, null)
        }
    }

    @Test
    fun exploreReportsAFailedCatalogueFetchAsAnError() {
        // A wrong password in the saved session makes the catalogue request fail.
        settings.password = "errada"
        val vm = ExploreViewModel(app)
        val s = await { vm.state.value.takeIf { !it.isLoading } }
        assertNotNull(s.error)
    }

    @Test
    fun weatherForecastsTheIpLocationFindsCitiesAndKeepsSavedLocations() {
        val vm = WeatherViewModel(app)
        val s = await { vm.state.value.takeIf { !it.isLoading && it.dailyForecast.isNotEmpty() } }
        // With no location permission, the location comes from the IP lookup and carries the id
        // "user_ip".
        assertEquals("user_ip" to "Curitiba", s.selectedLocation?.id to s.selectedLocation?.name)
        assertTrue(s.dailyForecast.size == 7 && s.dailyForecast.all { it.tempMax > it.tempMin } && s.currentData?.temperature != null)
        // The request log holds the forecast call with the IP location's coordinates.
        assertTrue(StandIn.requested("api.open-meteo.com /v1/forecast?latitude=-25.4278&longitude=-49.2731").isNotEmpty())
        vm.searchLocation("curitiba")
        val found = await { vm.state.value.searchResults.takeIf { it.isNotEmpty() } }
        assertEquals(listOf("Curitiba" to "Paraná"), found.map { it.name to it.state })
        vm.saveLocation(found[0])
        // A new ViewModel reads the saved list back, so saving persists beyond the first instance.
        assertEquals(found, WeatherViewModel(app).state.value.savedLocations)
        vm.removeSavedLocation(found[0])
        // Removal persists the same way, leaving an empty list.
        assertEquals(emptyList<Any>(), WeatherViewModel(app).state.value.savedLocations)
    }

    @Test
    fun gamesListsTodaysMatchesNewestFirstAndALeaguesStandings() {
        val vm = GamesViewModel(app)
        val matches = await { vm.uiState.value.takeIf { !it.isLoading }?.matches }
        // Newest kick-off first.
        assertEquals(listOf("Ferroviário", "Serrano", "Tupi", "Cerrado", "Planalto", "Costa Dorada", "Northbridge"), matches.map { it.homeTeamName })
        val today = SimpleDateFormat("dd/MM", Locale.getDefault()).format(Date())
        // Each match carries today's date as dd/MM in the default locale.
        assertTrue(matches.all { it.date == today })
        val live = matches[3]
        // The live match shows its score, its broadcasters joined with ", " and its league name.
        assertEquals(listOf("Ao Vivo", "1 x 1", "Arena Esportes, Placar TV", "Campeonato Brasileiro Série A"), listOf(live.status, live.score, live.tvInfo, live.leagueName))
        assertEquals("Encerrado" to "0 x 0", matches[4].status to matches[4].score)
        // A match not yet played has "dd/MM - HH:mm" as its status.
        assertEquals("$today - 21:30", matches[0].status)
        vm.loadStandings("bra.1")
        // The wait is for the standings view to be on and no longer loading.
        val table = await { vm.uiState.value.takeIf { it.isShowingStandings && !it.isLoading }?.standings }
        assertEquals(listOf("Atlético Serrano", "Sociedade Esportiva Planalto", "Ferroviário do Sul"), table.take(3).map { it.teamName })
        // All figures are strings, with the goal difference signed: "+14".
        assertEquals(listOf("30", "14", "9", "3", "2", "+14"), table[0].run { listOf(points, played, wins, draws, losses, goalDifference) })
    }

    @Test
    fun dashboardFillsFeaturedTrendingAndRecentFromTheCatalogue() {
        val vm = DashboardViewModel(app)
        val s = await { vm.state.value.takeIf { it.recent.isNotEmpty() } }
        // Featured mixes three films and two series.
        assertEquals(3 to 2, s.featured.count { it.type == "movie" } to s.featured.count { it.type == "series" })
        // Trending holds six films, none of which is also featured.
        assertTrue(s.trending.size == 6 && s.trending.all { it.type == "movie" } && s.trending.none { t -> s.featured.any { it.id == t.id } })
        // Recent holds the five series ids, in any order.
        assertEquals(setOf("2001", "2002", "2003", "2004", "2005"), s.recent.map { it.id }.toSet())
    }
}
