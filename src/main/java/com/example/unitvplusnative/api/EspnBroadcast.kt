/*
 * Gson-parsed broadcast entry; market and names may both be null.
 */
package com.example.unitvplusnative.api

data class EspnBroadcast(
    val market: String?,
    val names: List<String>?
)
