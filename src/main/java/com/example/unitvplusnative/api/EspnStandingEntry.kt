/*
 * Pairs one team with its list of standing stats in a standings table.
 */
package com.example.unitvplusnative.api

data class EspnStandingEntry(val team: EspnTeam, val stats: List<EspnStandingStat>)
