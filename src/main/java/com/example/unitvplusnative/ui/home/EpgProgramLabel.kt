/*
 * Draws an EPG program's time string above its title, stacked in a column that fills the surface
 * and is centred vertically with 16 dp of horizontal padding.
 */
package com.example.unitvplusnative.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text

import com.example.unitvplusnative.models.EpgProgram

// Surface content showing the time and title of an EPG program.
internal class EpgProgramLabel(
    private val timeString: String,
    private val program: EpgProgram
) : @Composable (BoxScope) -> Unit {
    @Composable
    override fun invoke(surfaceScope: BoxScope) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.Center
        ) {
            // The time is drawn at 60% white and 12 sp so it reads as secondary to the larger
            // title below it.
            Text(
                text = timeString,
                color = Color.White.copy(alpha = 0.6f),
                fontSize = 12.sp
            )
            // The title is bold at 15 sp and limited to one line, so a long title ends in an
            // ellipsis instead of wrapping onto more lines.
            Text(
                text = program.title,
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}
