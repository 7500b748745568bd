/*
 * Holds one match's league, both teams with their logo URLs, score, status, date and time, all as
 * plain strings.
 */
package com.example.unitvplusnative.models

/**
 * tvInfo defaults to an empty string, so callers may omit it when constructing a Match.
 */
data class Match(
    val id: String,
    val leagueName: String,
    val leagueLogoUrl: String,
    val homeTeamName: String,
    val homeTeamLogoUrl: String,
    val awayTeamName: String,
    val awayTeamLogoUrl: String,
    val score: String,
    val status: String,
    val date: String,
    val time: String,
    val tvInfo: String = ""
)
