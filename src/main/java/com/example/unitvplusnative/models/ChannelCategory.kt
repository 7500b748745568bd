/*
 * Holds one channel category: its id, its name and an order that defaults to zero.
 */
package com.example.unitvplusnative.models

data class ChannelCategory(
    val id: String,
    val name: String,
    val order: Int = 0
)
