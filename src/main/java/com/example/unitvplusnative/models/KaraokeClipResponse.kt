/*
 * Wraps a status string with a genre and clip list that may be null.
 */
package com.example.unitvplusnative.models

data class KaraokeClipResponse(
    val status: String,
    val genre: String?,
    val clips: List<KaraokeClip>?
)
