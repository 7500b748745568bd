/*
 * Pairs a team with its home or away slot, order, score text and a winner flag that may be null.
 */
package com.example.unitvplusnative.api

data class EspnCompetitor(
    val id: String,
    val uid: String,
    val type: String,
    val order: Int,
    val homeAway: String,
    val winner: Boolean?,
    val team: EspnTeam,
    val score: String
)
