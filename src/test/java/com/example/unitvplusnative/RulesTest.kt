/*
 * Pins down the rules of the data layer without using the network: history filtering, ordering and
 * limits; the adult filter's category and title checks; settings favourites and session restore;
 * EPG time parsing in toEpgProgram; and the PIN lock. Every object is built on the application
 * context, so writes go to Robolectric's per-test storage, and a second instance built in the same
 * test reads them back. The movie helper derives each history item's id, title and timestamp from
 * a single number, which lets the ordering checks tell the items apart.
 */
package com.example.unitvplusnative

import android.content.Context
import android.os.Environment
import androidx.test.core.app.ApplicationProvider
import com.example.unitvplusnative.data.HistoryRepository
import com.example.unitvplusnative.data.SettingsRepository
import com.example.unitvplusnative.models.HistoryItem
import com.example.unitvplusnative.models.VodItem
import com.example.unitvplusnative.models.XtreamEpgProgram
import com.example.unitvplusnative.models.toEpgProgram
import com.example.unitvplusnative.utils.AdultContentFilter
import com.example.unitvplusnative.utils.ParentalControlManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowEnvironment

/** The rules of the data classes the jobs rest on: history, adult filter, settings, EPG times, PIN. */
@RunWith(RobolectricTestRunner::class)
class RulesTest {
    /**
     * Shared by every repository built here, so instances created on it see each other's stored
     * data.
     */
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * The timestamp defaults to the index, so a higher index counts as more recent: movie(55) is
     * newer than movie(1).
     */
    private fun movie(i: Int, t: Long = i.toLong()) = HistoryItem("m$i", "movie", "Filme $i", "p", null, timestamp = t)

    @Test
    fun historyDropsFilteredTitlesAndCapsEachTypeAtFifty() {
        val repo = HistoryRepository(context)
        // The adult filter catches this title, so the item is never stored and the list stays
        // empty.
        repo.addHistoryItem(HistoryItem("x", "movie", "Noite XXX Adultos", "p", null))
        assertTrue(repo.historyFlow.value.isEmpty())

        // 55 films with rising timestamps go in; 50 remain, with m55 first.
        for (i in 1..55) repo.addHistoryItem(movie(i))
        // A series added after the films shows that the cap applies per type: it is kept even
        // though films already fill 50 places.
        repo.addHistoryItem(HistoryItem("s1", "series", "Série", "p", null, timestamp = 1000))
        assertEquals(50, repo.getMovies().size)
        assertEquals("m55", repo.getMovies().first().id)
        assertEquals(listOf("s1"), repo.getSeries().map { it.id })
        // A new repository reads the same list back from storage.
        assertEquals(51, HistoryRepository(context).historyFlow.value.size)
    }

    @Test
    fun playbackPositionUpdatesOnlyAnExistingItemInPlace() {
        val repo = HistoryRepository(context)
        repo.addHistoryItem(movie(1, 10))
        repo.addHistoryItem(movie(2, 20))
        // Updating m1 leaves it behind m2, so a position update does not move an item to the
        // front.
        repo.updatePlaybackPosition("m1", "movie", 5000, 60000)
        val items = repo.historyFlow.value
        assertEquals(listOf("m2", "m1"), items.map { it.id })
        assertEquals(5000L, items[1].lastPosition)
        assertEquals(60000L, items[1].totalDuration)
        // An unknown id is ignored rather than creating a new item.
        repo.updatePlaybackPosition("nope", "movie", 1, 2)
        assertNull(repo.getItem("nope", "movie"))
    }

    @Test
    fun adultFilterTellsCategoriesFromTitles() {
        assertTrue(AdultContentFilter.isAdultCategory("Canais XXX"))
        // Ordinary category names pass the check, and a null category counts as not adult.
        assertFalse(AdultContentFilter.isAdultCategory("Hotel"))
        assertFalse(AdultContentFilter.isAdultCategory(null))
        assertFalse(AdultContentFilter.isAdultCategory("Esportes"))
        // Title check: a bracketed 18+ tag and a lowercase xxx both count, while a title such as
        // "Jornal 24h" does not.
        assertTrue(AdultContentFilter.isAdultContent("Filme [18+]"))
        assertTrue(AdultContentFilter.isAdultContent("xxx noite"))
        assertFalse(AdultContentFilter.isAdultContent("Jornal 24h"))
    }

    @Test
    fun settingsKeepFavouritesAndRestoreTheSessionFromTheExternalFile() {
        // The session copy lives outside the preferences, in external storage, so storage must
        // report as mounted for that copy to be written and read back.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val settings = SettingsRepository(context)
        settings.toggleFavorite("101")
        settings.toggleFavorite("102")
        // Toggling 101 a second time removes it, leaving only 102.
        settings.toggleFavorite("101")
        assertEquals(setOf("102"), settings.favoriteChannels)

        val film = VodItem(id = "7", title = "Filme")
        // The second argument is stored as the item's favoriteModality; the one-argument toggle on
        // the same item then removes it.
        settings.toggleVodFavorite(film, "kids")
        assertTrue(settings.isVodFavorite("7"))
        assertEquals("kids", settings.getFavoriteVodItems().single().favoriteModality)
        settings.toggleVodFavorite(film)
        assertFalse(settings.isVodFavorite("7"))

        settings.username = "demo"
        settings.dnsUrl = "http://iptv.streamhub.example"
        // Preferences lost (e.g. app data cleared): the session file outside them brings them back.
        context.getSharedPreferences("unitv_settings", Context.MODE_PRIVATE).edit().clear().commit()
        val restored = SettingsRepository(context)
        assertEquals("demo", restored.username)
        assertEquals("http://iptv.streamhub.example", restored.dnsUrl)
    }

    @Test
    fun epgTimesComeFromSecondsMillisecondsOrText() {
        // Values in seconds are converted to milliseconds: 1700000000 becomes 1,700,000,000,000,
        // and the stop one hour later becomes 1,700,003,600,000.
        val secs = XtreamEpgProgram(title = "Sm9ybmFs", start_timestamp = "1700000000", stop_timestamp = "1700003600").toEpgProgram()
        assertEquals(1_700_000_000_000L, secs.startMillis)
        assertEquals(1_700_003_600_000L, secs.endMillis)
        assertEquals("Jornal", secs.title)

        // A value already in milliseconds is kept as it is, not multiplied again; a missing title
        // falls back to "Sem título".
        val millis = XtreamEpgProgram(start_timestamp = "1700000000000").toEpgProgram()
        assertEquals(1_700_000_000_000L, millis.startMillis)
        assertEquals("Sem título", millis.title)

        val text = XtreamEpgProgram(title = "Plain", start = "2024-01-02 10:00:00", end = "bad").toEpgProgram()
        // The expected value is parsed in the default time zone, because the text form carries
        // none.
        val expected = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-01-02 10:00:00")!!.time
        assertEquals(expected, text.startMillis)
        // End text that cannot be parsed gives 0 ms, while the raw text is kept in end.
        assertEquals(0L, text.endMillis)
        assertEquals("bad", text.end)
    }

    @Test
    fun parentalPinDefaultsToZerosAndUnlocksOnlyWithTheRightPin() {
        val manager = ParentalControlManager(context)
        assertEquals("0000", manager.getPin())
        manager.setPin("4321")
        // A wrong PIN leaves the manager locked; the right PIN unlocks it until lock() is called.
        assertFalse(manager.validatePin("0000"))
        assertFalse(manager.isUnlocked)
        assertTrue(manager.validatePin("4321"))
        assertTrue(manager.isUnlocked)
        manager.lock()
        assertFalse(manager.isUnlocked)
    }
}
