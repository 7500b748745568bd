/*
 * Exercises the login repository, the Xtream repository, the shared DataCache and EpgManager
 * together against StandIn's IPTV server, with Robolectric supplying the Android context. Each
 * test starts from an empty DataCache and a new XtreamRepository built on what StandIn.signIn
 * returns, so no cached response from one test can answer another test's call. Caching and guide
 * downloads are checked by counting the HTTP requests that reached the server through
 * StandIn.requested. The expected ids, titles and counts are those of the demo account's catalogue
 * and of the schedules in catalogue.json.
 */
package com.example.unitvplusnative

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.example.unitvplusnative.data.AuthRepository
import com.example.unitvplusnative.data.DataCache
import com.example.unitvplusnative.data.XtreamRepository
import com.example.unitvplusnative.models.LoginRequest
import com.example.unitvplusnative.utils.EpgManager
import com.google.gson.JsonParser
import java.io.File
import java.util.concurrent.*
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The data layer against the stand-in: panel login and the Xtream catalogue, guide and cache. */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    /**
     * Robolectric's application context; it is used only to sign in to StandIn.
     */
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val iptv = "http://iptv.streamhub.example"
    /**
     * Rebuilt in setUp before every test, after the cache has been cleared.
     */
    private lateinit var repo: XtreamRepository

    @Before
    fun setUp() {
        // DataCache is a shared object, so without this the request count in
        // catalogueCallsAreCachedOnTheSecondCall could see no new request at all, because an
        // earlier test had already filled the cache.
        DataCache.clear()
        repo = XtreamRepository(StandIn.signIn(context))
    }

    // Titles of the stand-in's "geral" schedule, which TV Aurora (101, aurora.br) repeats.
    private val generalSchedule = JsonParser.parseString(File(System.getProperty("standin.dir", "stubs"), "data/catalogue.json").readText())
        .asJsonObject["schedules"].asJsonObject["geral"].asJsonArray.map { it.asJsonObject["title"].asString }

    /**
     * Blocks on the suspending login. getOrThrow fails the test only on a failed Result. A refused
     * login comes back as a successful Result with status false and the server's message, as the
     * wrong-password and expired cases check.
     */
    private fun login(user: String, pass: String) =
        runBlocking { AuthRepository().login(LoginRequest(user, pass, "02:00:00:00:00:01")) }.getOrThrow()

    @Test
    fun loginAcceptsDemoAndRefusesAWrongPasswordOrAnExpiredAccountWithTheServersMessage() {
        // The demo login returns the IPTV host and credentials, plus the four API base URLs
        // checked below.
        val ok = login("demo", "demo123")
        assertTrue(ok.status)
        assertEquals(listOf(iptv, "demo", "demo123"), listOf(ok.dns, ok.iptvUser, ok.iptvPass))
        assertEquals(listOf("https://karaoke.streamhub.example/api/", "https://de1.api.radio-browser.info/", "https://api.open-meteo.com/", "https://site.api.espn.com/"),
            listOf(ok.apiKaraokeUrl, ok.apiRadioUrl, ok.apiWeatherUrl, ok.apiGamesUrl))
        val wrong = login("demo", "errada")
        assertEquals(false to "Usuário ou senha inválidos", wrong.status to wrong.message)
        val expired = login("vencido", "vencido123")
        assertEquals(false to "Assinatura vencida em 31/01/2020. Renove para continuar.", expired.status to expired.message)
        // An expired account gets no IPTV host back, only the refusal message.
        assertNull(expired.dns)
    }

    @Test
    fun liveCategoriesAndChannelsFilteredByCategory() = runBlocking {
        val cats = repo.getLiveCategories().getOrThrow()
        assertEquals(listOf("1", "2", "3", "4", "5", "9"), cats.map { it.id })
        // A null category means no filter, so all 15 live channels come back.
        assertEquals(15, repo.getLiveStreams(null).getOrThrow().size)
        val sports = repo.getLiveStreams("2").getOrThrow()
        assertEquals(listOf("201", "202", "203", "204"), sports.map { it.id })
        // The stream URL is built as host/live/user/pass/id.m3u8.
        assertEquals("Arena Esportes" to "$iptv/live/demo/demo123/201.m3u8", sports[0].name to sports[0].streamUrl)
    }

    @Test
    fun vodCategoriesStreamsAndMovieInfo() = runBlocking {
        assertEquals(listOf("10", "11", "12", "13", "14", "15"), repo.getVodCategories("movie").getOrThrow().map { it.id })
        assertEquals(listOf("20", "21", "22", "23"), repo.getVodCategories("series").getOrThrow().map { it.id })
        // VOD calls take the content type ("movie" or "series") as well as the category id.
        val action = repo.getVodStreams("movie", "10").getOrThrow()
        assertEquals(listOf("Operação Tempestade", "Fronteira Final", "Resgate no Pantanal"), action.map { it.title })
        assertEquals("$iptv/movie/demo/demo123/1001.mp4", action[0].streamUrl)
        val info = repo.getVodInfo("1001").getOrThrow()
        // The duration is given in seconds, so 115 minutes is 6900.
        assertEquals(listOf("Operação Tempestade", 115 * 60, "1001", "mp4"),
            listOf(info.info?.name, info.info?.durationSecs, info.movieData?.streamId, info.movieData?.containerExtension))
    }

    @Test
    fun seriesInfoGivesSeasonsAndTheirEpisodes() = runBlocking {
        val series = repo.getSeriesInfo("2001").getOrThrow()
        assertEquals("Família Moreira", series.info?.name)
        assertEquals(listOf(1, 2), series.seasons?.map { it.seasonNumber })
        // Episodes are keyed by the season number as a string. Season 1 has 8 episodes and season
        // 2 has 24.
        assertEquals(mapOf("1" to 8, "2" to 24), series.episodes?.mapValues { it.value.size })
        val first = series.episodes!!.getValue("2").first()
        assertEquals("2001201" to "1", first.id to first.episodeNum)
        // Episode URLs are built from the episode id and its container extension:
        // host/series/user/pass/2001201.mp4.
        assertEquals("$iptv/series/demo/demo123/2001201.mp4", repo.getEpisodeStreamUrl(first.id!!, first.containerExtension!!))
    }

    @Test
    fun shortEpgIsDecodedAndOrderedFromTheProgrammeOnNow() = runBlocking {
        // The time is read before the fetch, so the first entry must already cover it.
        val now = System.currentTimeMillis()
        val guide = repo.getXtreamEpg("101").getOrThrow()
        assertEquals(4, guide.size)
        assertTrue(guide[0].startMillis <= now && now < guide[0].endMillis)
        // Each programme ends exactly when the next one starts.
        assertTrue(guide.zipWithNext().all { (a, b) -> a.endMillis == b.startMillis }) // in order, back to back
        assertTrue(guide.all { it.title in generalSchedule && it.channelId == "aurora.br" })
    }

    @Test
    fun catalogueCallsAreCachedOnTheSecondCall() = runBlocking {
        val parts = listOf("action=get_live_categories", "action=get_vod_categories", "action=get_vod_streams&category_id=11")
        // The counts are taken first, so requests logged by earlier tests do not affect the
        // comparison.
        val before = parts.map { StandIn.requested(it).size }
        repeat(2) {
            repo.getLiveCategories().getOrThrow()
            repo.getVodCategories("movie").getOrThrow()
            repo.getVodStreams("movie", "11").getOrThrow()
        }
        // Each fragment was requested exactly once more. The first round went to the server and
        // the second was answered from DataCache.
        assertEquals(before.map { it + 1 }, parts.map { StandIn.requested(it).size })
    }

    @Test
    fun aWrongIptvPasswordFails() = runBlocking {
        // The password is changed on the signed-in object before the repository is built from it.
        val wrong = XtreamRepository(StandIn.signIn(context).apply { password = "errada" })
        assertTrue(wrong.getLiveCategories().isFailure && wrong.getLiveStreams("2").isFailure)
        // The failure message carries the server's HTTP status.
        assertTrue(wrong.getSeriesInfo("2001").exceptionOrNull()!!.message!!.contains("401"))
    }

    @Test
    fun epgManagerLoadsTheXmltvGuide() {
        // loadEpg reports through a callback. The latch waits up to 30 s for it, and ok holds the
        // flag the callback passed.
        val done = CountDownLatch(1)
        var ok = false
        EpgManager.loadEpg(StandIn.signIn(context)) { ok = it; done.countDown() }
        assertTrue(done.await(30, TimeUnit.SECONDS) && ok)
        // Log entries are read as "host path", so this checks that the XMLTV guide was downloaded
        // from the IPTV host for the demo user.
        assertTrue(StandIn.requested("iptv.streamhub.example /xmltv.php?username=demo").isNotEmpty())
        val now = System.currentTimeMillis()
        val onNow = EpgManager.getProgram("aurora.br")!!
        assertTrue(onNow.start <= now && now < onNow.stop && onNow.title in generalSchedule)
        // getProgram gives the same event that the full list has airing at the current time.
        assertEquals(onNow, EpgManager.getEvents("aurora.br")!!.first { it.start <= now && now < it.stop })
    }
}
