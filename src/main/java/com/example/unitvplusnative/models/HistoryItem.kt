/*
 * Immutable history entry; timestamp defaults to creation time in epoch milliseconds, position and
 * duration default to zero, and stream and episode fields may be null.
 */
package com.example.unitvplusnative.models

data class HistoryItem(
    val id: String,
    val type: String,
    val title: String,
    val poster: String,
    val streamId: String?,
    val timestamp: Long = System.currentTimeMillis(),
    val lastPosition: Long = 0,
    val totalDuration: Long = 0,
    val streamUrl: String? = null,
    val lastEpisodeTitle: String? = null,
    val lastEpisodeId: String? = null
)
