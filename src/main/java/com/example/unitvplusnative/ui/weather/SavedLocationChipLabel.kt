/*
 * Draws a saved place's name as the content of its chip, kept to a single line.
 */
package com.example.unitvplusnative.ui.weather

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.unitvplusnative.models.WeatherLocation

/**
 * Content of a saved-location chip: the place's name on one line.
 */
internal class SavedLocationChipLabel(
    private val loc: WeatherLocation
) : @Composable (BoxScope) -> Unit {

    /**
     * The BoxScope argument is unused; the text is simply padded inside the chip.
     */
    @Composable
    override fun invoke(boxScope: BoxScope) {
        // maxLines = 1 keeps each chip one line high, whatever the name's length.
        Text(
            text = loc.name,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            color = Color.White,
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1
        )
    }
}
