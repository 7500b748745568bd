/*
 * Holds one day's forecast: a date, a weather code, and the maximum and minimum temperatures.
 */
package com.example.unitvplusnative.models

data class DailyForecastItem(
    val date: String,
    val weatherCode: Int,
    val tempMax: Float,
    val tempMin: Float
)
