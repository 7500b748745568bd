/*
 * Names one radio category by id and name, with an icon name that defaults to null.
 */
package com.example.unitvplusnative.models

data class RadioCategory(
    val id: String,
    val name: String,
    val iconName: String? = null
)
