/*
 * One video-on-demand title; only id and title lack defaults.
 */
package com.example.unitvplusnative.models

/**
 * An omitted rating or year reads as zero, and type, genre and cast have non-null defaults but
 * still accept null.
 */
data class VodItem(
    val id: String,
    val type: String? = "movie",
    val title: String,
    val poster: String? = null,
    val backdrop: String? = null,
    val rating: Double = 0.0,
    val year: Int = 0,
    val genre: List<String>? = emptyList(),
    val description: String? = null,
    val director: String? = null,
    val cast: List<String>? = emptyList(),
    val streamUrl: String? = null,
    val duration: String? = null,
    val categoryId: String? = null,
    val favoriteModality: String? = null
)
