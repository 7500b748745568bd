package com.example.unitvplusnative.models

/**
 * Only id, name, categoryId and url are required; the other fields default to null, so callers
 * must handle a missing logo, description, city or state.
 */
data class RadioStation(
    val id: String,
    val name: String,
    val categoryId: String,
    val url: String,
    val logoUrl: String? = null,
    val description: String? = null,
    val city: String? = null,
    val state: String? = null
)
