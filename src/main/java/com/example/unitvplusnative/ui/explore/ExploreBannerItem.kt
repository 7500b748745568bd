/*
 * Describes one explore banner; only key, title and imageRes must be given, and gradientColors
 * defaults to a fixed two-colour gradient.
 */
package com.example.unitvplusnative.ui.explore

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class ExploreBannerItem(
    val key: String,
    val title: String,
    val eyebrow: String? = null,
    val icon: ImageVector? = null,
    val imageRes: Int?,
    val isProtected: Boolean = false,
    val fallback: Boolean = true,
    val gradientColors: List<Color> = listOf(Color(0xFF0ABBB6), Color(0xFF003D3B)) // Default Fallback
)
