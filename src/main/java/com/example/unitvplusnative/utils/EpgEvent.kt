package com.example.unitvplusnative.utils

/**
 * Evento de programação do EPG.
 */

data class EpgEvent(
    val title: String,
    val start: Long,
    val stop: Long,
    val description: String? = null
)
