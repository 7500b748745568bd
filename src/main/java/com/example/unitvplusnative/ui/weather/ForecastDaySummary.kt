/*
 * Draws one day of the forecast as a row object invoked as composable content. It receives the
 * row's index and the day's data. The date column is fixed-width, the description takes the free
 * middle space, and the rounded high and low come last.
 */
package com.example.unitvplusnative.ui.weather

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.unitvplusnative.models.DailyForecastItem
import kotlin.math.roundToInt

/**
 * Content of a forecast row: "Hoje" or the day as dd/MM, the weather description and the high and
 * low temperatures.
 */
internal class ForecastDaySummary(
    private val index: Int,
    private val item: DailyForecastItem
) : @Composable (BoxScope) -> Unit {

    /**
     * The BoxScope argument is not used; the row simply fills the surface it is drawn in.
     */
    @Composable
    override fun invoke(boxScope: BoxScope) {
        // The row fills the width and centres its three texts vertically.
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // item.date is yyyy-MM-dd; its last two parts reversed give dd/MM.
            Text(
                text = if (index == 0) "Hoje" else item.date.split("-").reversed().take(2).joinToString("/"),
                modifier = Modifier.width(80.dp),
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold
            )
            // The description is looked up from the numeric weather code, and weight(1f) gives it
            // the space between the 80dp date and the temperatures.
            Text(
                text = WeatherViewModel.getWeatherDescription(item.weatherCode),
                modifier = Modifier.weight(1f),
                color = Color.White.copy(alpha = 0.85f),
                fontSize = 15.sp
            )
            // roundToInt rounds half up, so a high of 27.5 and a low of 18.4 show as "28° / 18°".
            // A NaN temperature makes roundToInt throw.
            Text(
                text = "${item.tempMax.roundToInt()}° / ${item.tempMin.roundToInt()}°",
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}
