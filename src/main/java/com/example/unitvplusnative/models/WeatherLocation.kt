package com.example.unitvplusnative.models

/**
 * A place for the weather screen, saved as JSON with the saved cities; isDeviceLocation marks the
 * one found by GPS or IP.
 */
data class WeatherLocation(
    val id: String,
    val name: String,
    val state: String?,
    val country: String,
    val latitude: Float,
    val longitude: Float,
    val isDeviceLocation: Boolean = false
)
