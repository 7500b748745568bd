/*
 * Holds an id and a background colour, compared by both.
 */
package com.example.unitvplusnative.ui.dashboard

import androidx.compose.ui.graphics.Color

internal data class Platform(val id: String, val bg: Color)
