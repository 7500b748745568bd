/*
 * Turns an (index, item) key function into an index-only key by looking up items[index].
 */
package com.example.unitvplusnative.ui.weather

import com.example.unitvplusnative.models.DailyForecastItem

class ForecastItemKey(
    private val key: (index: Int, item: DailyForecastItem) -> Any,
    private val items: List<DailyForecastItem>
) : (Int) -> Any {

    override fun invoke(index: Int): Any =
        key(index, items[index])
}
