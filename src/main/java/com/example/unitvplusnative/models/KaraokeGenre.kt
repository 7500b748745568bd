/*
 * Genre record whose count stays mutable, may be null and starts unset.
 */
package com.example.unitvplusnative.models

data class KaraokeGenre(
    val name: String,
    val path: String,
    val endpoint: String,
    var count: Int? = null
)
