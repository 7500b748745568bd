package com.example.unitvplusnative.models

/**
 * Only id, name, categoryId and streamUrl are required; the other fields default to null, so callers
 * must handle a missing logo, description, location or country code.
 */
data class RadioStation(
    val id: String,
    val name: String,
    val categoryId: String,
    val streamUrl: String,
    val logoUrl: String? = null,
    val description: String? = null,
    val location: String? = null,
    val countryCode: String? = null
)
