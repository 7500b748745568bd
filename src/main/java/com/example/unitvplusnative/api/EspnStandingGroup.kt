/*
 * Names a standings group and holds its entries; both may be null, so readers must check.
 */
package com.example.unitvplusnative.api

data class EspnStandingGroup(
    val name: String?,
    val entries: List<EspnStandingEntry>?
)
