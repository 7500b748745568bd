package com.example.unitvplusnative.api

/**
 * Standings answer: one child per group of the league, each holding its table.
 */
data class EspnStandingsResponse(val children: List<EspnStandingsChild>?)

/**
 * Both fields are nullable, so a group may arrive without a name or without a table.
 */
data class EspnStandingsChild(val name: String?, val standings: EspnStandingGroup?)
