/*
 * Suspend function value that loads one league's ESPN scoreboard for one date, converting each
 * event into a Match tagged with the league's name and logo.
 */
package com.example.unitvplusnative.ui.games

import android.util.Log
import com.example.unitvplusnative.models.Match
import kotlinx.coroutines.CoroutineScope

internal class FetchLeagueMatches(
    private val model: GamesViewModel,
    private val leagueSlug: String,
    private val dateStr: String
) : suspend (CoroutineScope) -> List<Match> {
    override suspend fun invoke(scope: CoroutineScope): List<Match> {
        return try {
            val res = model.espnService.getScoreboard(leagueSlug, dateStr)
            // Only the first league labels every match; with none, the name becomes "Soccer" and
            // the logo an empty string.
            val league = res.leagues.firstOrNull()
            val leagueName = league?.name ?: "Soccer"
            val logo = league?.logos?.firstOrNull()?.href ?: ""
            res.events.map { model.convertEspnEventToMatch(it, leagueName, logo) }
        } catch (e: Exception) {
            Log.e("GamesViewModel", "Error loading league $leagueSlug", e)
            emptyList()
        }
    }
}
