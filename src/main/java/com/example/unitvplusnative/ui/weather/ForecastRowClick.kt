package com.example.unitvplusnative.ui.weather

/**
 * Click handler of a forecast row: the rows take focus only to scroll the list, so a click does
 * nothing.
 */
internal object ForecastRowClick : () -> Unit {

    /**
     * Empty body: pressing OK on a row has no effect.
     */
    override fun invoke() {
    }
}
