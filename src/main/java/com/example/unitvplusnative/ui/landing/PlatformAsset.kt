package com.example.unitvplusnative.ui.landing

import androidx.annotation.DrawableRes

/**
 * One tile of a landing page: its artwork and what entering it opens in the catalogue grid (the
 * search text, the type, and the category shown first). A blank vodType means the landing's own
 * type.
 */
data class PlatformAsset(
    val id: String,
    @DrawableRes val drawableRes: Int,
    val search: String,
    val vodType: String = "",
    val initialCategoryId: String? = null,
)
