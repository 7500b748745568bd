/*
 * One match parsed by Gson, with competitors and nullable broadcasts.
 */
package com.example.unitvplusnative.api

data class EspnCompetition(
    val id: String,
    val date: String,
    val competitors: List<EspnCompetitor>,
    val broadcasts: List<EspnBroadcast>?
)
