/*
 * Loads football matches for a chosen day and league standings, and publishes them as one
 * immutable UI state for the screen to observe. Each public load method first marks the state as
 * loading and picks whether matches or standings are shown. It then starts a coroutine in
 * viewModelScope that calls the ESPN service and writes either the mapped result or an error
 * message back into the state. Match loading sends one request per league slug in parallel, merges
 * the lists and sorts them newest first. It relies on convertEspnEventToMatch to turn each raw
 * event into a display-ready Match.
 */
package com.example.unitvplusnative.ui.games

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.unitvplusnative.api.EspnApiService
import com.example.unitvplusnative.api.EspnEvent
import com.example.unitvplusnative.data.SettingsRepository
import com.example.unitvplusnative.models.Match
import com.example.unitvplusnative.models.TeamStanding
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Holds the only writable copy of the screen state, and requests today's matches as soon as the
 * view model is created.
 */
class GamesViewModel(application: Application) : AndroidViewModel(application) {
    private val settings = SettingsRepository(application)
    /**
     * Built once from the URL stored in settings, so the URL is fixed for the life of this
     * instance.
     */
    internal val espnService: EspnApiService = EspnApiService.create(settings.apiGamesUrl)

    /**
     * Every change goes through update with copy, so fields not named in a call keep their
     * previous values; for example, matches stay populated while standings load.
     */
    private val _uiState = MutableStateFlow(GamesUiState())
    val uiState: StateFlow<GamesUiState> = _uiState.asStateFlow()

    /**
     * Every match load queries each of these slugs as a separate parallel request, so adding a
     * slug adds one request per load.
     */
    private val LEAGUES = listOf(
        "fifa.world", "fifa.worldq.conmebol", "fifa.worldq.uefa",
        "uefa.euro", "conmebol.america", "bra.1", "bra.2",
        "bra.copa_do_brasil", "conmebol.libertadores",
        "conmebol.sudamericana", "uefa.champions", "eng.1",
        "esp.1", "ita.1", "ger.1", "fra.1", "por.1",
        "bra.camp.paulista", "bra.camp.carioca", "bra.camp.mineiro",
        "bra.camp.gaucho", "bra.copa_nordeste"
    )

    init {
        loadTodayData()
    }

    fun loadTodayData() {
        // SimpleDateFormat uses the device's default time zone, so "today" is the local calendar
        // day.
        val sdf = SimpleDateFormat("yyyyMMdd", Locale.US)
        val dateStr = sdf.format(Date())
        // Clears any previous error before loading; isShowingStandings is reset so the view
        // switches back to matches.
        _uiState.update { it.copy(isLoading = true, isShowingStandings = false, error = null) }
        loadRealData(dateStr)
    }

    fun loadTomorrowData() {
        val sdf = SimpleDateFormat("yyyyMMdd", Locale.US)
        val cal = Calendar.getInstance()
        // Adding one to DAY_OF_YEAR rolls over into the next month or year as needed, so a load on
        // the last day of a month asks for the first day of the next.
        cal.add(Calendar.DAY_OF_YEAR, 1)
        val dateStr = sdf.format(cal.time)
        _uiState.update { it.copy(isLoading = true, isShowingStandings = false, error = null) }
        loadRealData(dateStr)
    }

    fun loadStandings(leagueSlug: String = "bra.1") {
        // isShowingStandings is set before the request, so the view switches to the table at once
        // while isLoading is still true.
        _uiState.update { it.copy(isLoading = true, isShowingStandings = true, error = null) }
        viewModelScope.launch {
            try {
                val response = espnService.getStandings(leagueSlug)
                // Only the first child group's entries are used; a response with no children or no
                // entries takes the unavailable-message branch instead of showing an empty table.
                val entries = response.children?.firstOrNull()?.standings?.entries ?: emptyList()
                if (entries.isEmpty()) {
                    // Earlier standings are not cleared here, so the old table stays in state
                    // alongside the error.
                    _uiState.update { it.copy(isLoading = false, error = "Classificação indisponível no momento") }
                } else {
                    // Position comes from the entry's order in the response, not from a stat, so
                    // index 0 becomes position 1.
                    val mappedStandings = entries.mapIndexed { index, entry ->
                        val stats = entry.stats
                        // Each stat is taken from the first entry whose abbreviation or name
                        // matches, and a missing stat shows as "0"; a team with no "GD" or
                        // "pointDifferential" entry therefore shows a goal difference of "0".
                        TeamStanding(
                            position = index + 1,
                            teamName = entry.team.displayName,
                            teamLogoUrl = entry.team.logo ?: entry.team.logos?.firstOrNull()?.href ?: "",
                            points = stats.find { it.abbreviation == "P" || it.name == "points" }?.displayValue ?: "0",
                            played = stats.find { it.abbreviation == "GP" || it.name == "gamesPlayed" }?.displayValue ?: "0",
                            wins = stats.find { it.abbreviation == "W" || it.name == "wins" }?.displayValue ?: "0",
                            draws = stats.find { it.abbreviation == "D" || it.name == "draws" }?.displayValue ?: "0",
                            losses = stats.find { it.abbreviation == "L" || it.name == "losses" }?.displayValue ?: "0",
                            goalDifference = stats.find { it.abbreviation == "GD" || it.name == "pointDifferential" }?.displayValue ?: "0"
                        )
                    }
                    _uiState.update { it.copy(
                        isLoading = false, 
                        standings = mappedStandings,
                                                                 )}
                }
            } catch (e: Exception) {
                // Network or parsing failures end up here and leave standings unchanged, with only
                // the generic message set.
                Log.e("GamesViewModel", "Error loading standings", e)
                _uiState.update { it.copy(isLoading = false, error = "Erro ao carregar classificação") }
            }
        }
    }

    private fun loadRealData(dateStr: String) {
        // Both the today and tomorrow loads end here; a second call while one is running starts
        // another coroutine, and whichever finishes last writes the state.
        viewModelScope.launch {
            try {
                // Fetch all leagues in parallel
                val deferreds = LEAGUES.map { slug ->
                    async(block = FetchLeagueMatches(this@GamesViewModel, slug, dateStr))
                }
                // awaitAll waits for every league, and an exception escaping any league's block is
                // rethrown here, so the whole load falls to the catch with no partial list. Each
                // result is a list, which flatten joins in LEAGUES order before sorting.
                val results = deferreds.awaitAll().flatten().toMutableList()
                
                // Sort by date descending
                if (results.size > 1) {
                    // Sort key is the date "dd/MM" reversed to "MMdd" followed by the time field
                    // with colons stripped, compared as strings, newest first. Example: "05/03"
                    // with "21:30" (the kick-off time) gives "03052130".
                    results.sortWith { a, b ->
                        val hhmmA = a.time.replace(":", "")
                        val hhmmB = b.time.replace(":", "")
                        val mmddA = a.date.split("/").reversed().joinToString("")
                        val mmddB = b.date.split("/").reversed().joinToString("")
                        
                        val fullA = "$mmddA$hhmmA"
                        val fullB = "$mmddB$hhmmB"
                        // Comparing B to A reverses the natural string order. A match whose date
                        // failed to parse has an empty date part and the time "00:00", so its key
                        // is "0000", which sorts after every dated match.
                        fullB.compareTo(fullA)
                    }
                }
                
                // The sorted list replaces matches wholesale, and error stays null from the reset
                // done before loading.
                _uiState.update { it.copy(
                    isLoading = false, 
                    matches = results,
                                                             ) }
            } catch (e: Exception) {
                // Unlike standings errors, this failure is not logged, and the previous matches
                // stay in state.
                _uiState.update { it.copy(isLoading = false, error = "Erro ao carregar jogos") }
            }
        }
    }

    /**
     * Builds one Match from the event's first competition; missing competitors or teams fall back
     * to placeholders instead of failing.
     */
    internal fun convertEspnEventToMatch(event: EspnEvent, leagueName: String, leagueLogo: String): Match {
        val competition = event.competitions.firstOrNull()
        // Sides are picked by the homeAway field, not by list position; if no competitor is
        // "home", the team name becomes "Home" and its score 0.
        val home = competition?.competitors?.find { it.homeAway == "home" }
        val away = competition?.competitors?.find { it.homeAway == "away" }
        
        // Extract TV networks from broadcasts
        val broadcasts = competition?.broadcasts?.flatMap { it.names ?: emptyList() }?.distinct()
        // Broadcaster names from every broadcast entry are flattened and deduplicated before
        // joining, so two entries that both name "SporTV" yield one "SPORTV".
        var tvChannelsStr = broadcasts?.joinToString(", ") { name ->
            name.replace("ESPN", "ESPN")
                .replace("Premiere", "PREMIERE")
                .replace("SporTV", "SPORTV")
        } ?: ""

        // Fallback if empty
        if (tvChannelsStr.isEmpty()) {
            val leagueNameLower = leagueName.lowercase()
            // The lists are checked top to bottom against the lowercased league name, and the
            // first list with any matching substring wins; "Campeonato Brasileiro Série B" hits
            // the first branch and yields "PREMIERE, SPORTV".
            tvChannelsStr = when {
                listOf("brasileiro", "série b", "serie b", "copa do brasil", "paulista", "carioca").any { leagueNameLower.contains(it) } -> "PREMIERE, SPORTV"
                listOf("libertadores", "sudamericana").any { leagueNameLower.contains(it) } -> "ESPN, STAR+"
                listOf("champions", "champions league").any { leagueNameLower.contains(it) } -> "TNT, SPACE, MAX"
                listOf("premier", "la liga", "la-liga", "serie a", "bundesliga").any { leagueNameLower.contains(it) } -> "ESPN, STAR+"
                else -> "SPORTV"
            }
        }

        // The pattern expects minute precision with a literal Z and reads the time as UTC; a
        // string that does not match makes parse throw, and date becomes null.
        val sdfInput = SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.US)
        sdfInput.timeZone = TimeZone.getTimeZone("UTC")
        val date = try { sdfInput.parse(event.date) } catch(e: Exception) { null }
        
        // The output formatters use the device time zone, so an event at 21:30 UTC shows as 18:30
        // on a device set to UTC-3. The sort in loadRealData reads these dd/MM and HH:mm strings
        // back.
        val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
        val dateFormat = SimpleDateFormat("dd/MM", Locale.getDefault())

        val timeStr = if (date != null) timeFormat.format(date) else "00:00"
        val dateStr = if (date != null) dateFormat.format(date) else ""
        val state = event.status.type.state
        // Only the "in" and "post" states get fixed labels; every other state shows the API's
        // shortDetail text unchanged.
        val statusText = when (state) {
            "in" -> "Ao Vivo"
            "post" -> "Encerrado"
            else -> event.status.type.shortDetail
        }
        // A side with no score, or with no competitor at all, prints 0, so an event missing both
        // sides gives "0 x 0".
        val scoreText = "${home?.score ?: 0} x ${away?.score ?: 0}"

        // All logo URLs are rewritten from http to https, and an empty logo stays empty.
        return Match(
            id = event.id,
            leagueName = leagueName,
            leagueLogoUrl = leagueLogo.replace("http://", "https://"),
            homeTeamName = home?.team?.shortDisplayName ?: home?.team?.displayName ?: "Home",
            awayTeamName = away?.team?.shortDisplayName ?: away?.team?.displayName ?: "Away",
            homeTeamLogoUrl = (home?.team?.logo ?: home?.team?.logos?.firstOrNull()?.href ?: "").replace("http://", "https://"),
            awayTeamLogoUrl = (away?.team?.logo ?: away?.team?.logos?.firstOrNull()?.href ?: "").replace("http://", "https://"),
            score = scoreText,
            status = statusText,
            date = dateStr,
            time = timeStr,
            tvInfo = tvChannelsStr
                   )
    }
}
