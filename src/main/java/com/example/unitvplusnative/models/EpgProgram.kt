/*
 * Holds one guide entry. Both millisecond times default to 0, and toEpgProgram also sets 0 when
 * parsing fails.
 */
package com.example.unitvplusnative.models

data class EpgProgram(
    val id: String,
    val title: String,
    val description: String?,
    val start: String,
    val end: String,
    val channelId: String,
    val startMillis: Long = 0L,
    val endMillis: Long = 0L
)
