/*
 * Wraps one page of items of type T with its total, page number and limit.
 */
package com.example.unitvplusnative.models

import com.google.gson.annotations.SerializedName

/**
 * The JSON key items fills data, and hasMore defaults to false when the constructor is called
 * without it.
 */
data class PaginatedResponse<T>(
    @SerializedName("items") val data: List<T>,
    val total: Int,
    val page: Int,
    val limit: Int,
    val hasMore: Boolean = false
)
