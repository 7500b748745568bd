/*
 * Describes one event by id, names, date string, status and its list of competitions.
 */
package com.example.unitvplusnative.api

data class EspnEvent(
    val id: String,
    val name: String,
    val date: String,
    val shortName: String,
    val status: EspnStatus,
    val competitions: List<EspnCompetition>
)
