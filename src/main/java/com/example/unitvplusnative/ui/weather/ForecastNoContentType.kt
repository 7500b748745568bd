package com.example.unitvplusnative.ui.weather

import com.example.unitvplusnative.models.DailyForecastItem

/**
 * Content-type provider for the forecast list.
 */
class ForecastNoContentType(
    private val items: List<DailyForecastItem>
) : (Int) -> Any? {

    // Default content type: the item is read, but no type is reported
    override fun invoke(index: Int): Any? {
        // The read keeps the bounds check, so an out-of-range index still throws.
        items[index]
        // Null is the lazy list's default, so all rows share one content type.
        return null
    }
}
