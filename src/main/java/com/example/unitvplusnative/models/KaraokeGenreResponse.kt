/*
 * Wraps a status string and a list of karaoke genres that may be null.
 */
package com.example.unitvplusnative.models

data class KaraokeGenreResponse(
    val status: String,
    val genres: List<KaraokeGenre>?
)
