/*
 * One league-table row; position is numeric, while points and all other statistics are text.
 */
package com.example.unitvplusnative.models

data class TeamStanding(
    val position: Int,
    val teamName: String,
    val teamLogoUrl: String,
    val points: String,
    val played: String,
    val wins: String,
    val draws: String,
    val losses: String,
    val goalDifference: String
)
