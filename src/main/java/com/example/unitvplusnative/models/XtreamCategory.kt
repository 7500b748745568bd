package com.example.unitvplusnative.models

import com.google.gson.annotations.SerializedName

/**
 * One entry of the Xtream Codes category lists (get_live_categories, get_vod_categories,
 * get_series_categories).
 */
data class XtreamCategory(
    @SerializedName("category_id") val categoryId: String?,
    @SerializedName("category_name") val categoryName: String?
)
