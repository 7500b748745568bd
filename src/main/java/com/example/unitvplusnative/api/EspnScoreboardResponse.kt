/*
 * Top-level scoreboard result, holding a list of leagues alongside a list of events.
 */
package com.example.unitvplusnative.api

data class EspnScoreboardResponse(
    val leagues: List<EspnLeague>,
    val events: List<EspnEvent>
)
