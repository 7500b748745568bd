package com.example.unitvplusnative.ui.weather

/**
 * Click handler of a forecast row: the rows take focus only to scroll the list, so a click does
 * nothing.
 */
internal object WeatherScreenWeatherScreenClosure2x1x5x2x1x1x1x1x2x1 : () -> Unit {

    override fun invoke() {
    }
}
