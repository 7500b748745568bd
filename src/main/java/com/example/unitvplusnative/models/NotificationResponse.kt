/*
 * Holds a notification reply: a status flag, an optional title and message, and an integer
 * version.
 */
package com.example.unitvplusnative.models

data class NotificationResponse(
    val status: Boolean,
    val title: String?,
    val message: String?,
    val version: Int
)
