package com.example.unitvplusnative.models

/**
 * One entry of the Xtream short-EPG answer ("epg_listings"), with the server's snake_case keys.
 * title and description arrive Base64-encoded; toEpgProgram() turns it into an EpgProgram.
 */
data class XtreamEpgProgram(
    val id: String? = null,
    val title: String? = null,
    val description: String? = null,
    val start: String? = null,
    val end: String? = null,
    val start_timestamp: String? = null,
    val stop_timestamp: String? = null,
    val channel_id: String? = null
)
