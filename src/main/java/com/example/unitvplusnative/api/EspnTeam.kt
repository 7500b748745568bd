package com.example.unitvplusnative.api

/**
 * A team as the scoreboard and standings carry it; logo may be absent, then logos is used.
 */
data class EspnTeam(
    val id: String?,
    val displayName: String,
    val shortDisplayName: String?,
    val abbreviation: String?,
    val logo: String?,
    val logos: List<EspnLogo>?
)
