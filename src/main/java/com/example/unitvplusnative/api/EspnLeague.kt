/*
 * Identifies a league by id, name, abbreviation and slug; its logo list may be null.
 */
package com.example.unitvplusnative.api

data class EspnLeague(
    val id: String,
    val name: String,
    val abbreviation: String,
    val slug: String,
    val logos: List<EspnLogo>?
)
