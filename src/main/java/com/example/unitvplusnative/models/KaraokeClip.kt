/*
 * Immutable clip record with name, file and URL; the thumbnail may be null.
 */
package com.example.unitvplusnative.models

data class KaraokeClip(
    val name: String,
    val file: String,
    val url: String,
    val thumbnail: String? = null
)
