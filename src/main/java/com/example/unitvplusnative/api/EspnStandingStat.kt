package com.example.unitvplusnative.api

/**
 * One column of a standings row, e.g. abbreviation "P" with displayValue "42".
 */
data class EspnStandingStat(val name: String?, val abbreviation: String?, val displayValue: String?)
