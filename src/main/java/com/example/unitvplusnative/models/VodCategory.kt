/*
 * Identifies a category by id and name; count defaults to zero.
 */
package com.example.unitvplusnative.models

data class VodCategory(
    val id: String,
    val name: String,
    val count: Int = 0
)
