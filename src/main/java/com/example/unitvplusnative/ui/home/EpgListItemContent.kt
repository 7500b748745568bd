/*
 * Draws one row of the EPG list as a clickable TV surface whose label combines a day prefix with
 * the program's start and end times. The row at currentIndex carries epgFocusRequester, so the
 * caller can move focus to that program. Clicks go to an EpgProgramClick built from the shared
 * isEpgVisible state, and the label itself comes from EpgProgramLabel.
 */
package com.example.unitvplusnative.ui.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults

import com.example.unitvplusnative.models.EpgProgram
import com.example.unitvplusnative.ui.components.TouchFriendlyTvSurface

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class EpgListItemContent(
    private val items: List<EpgProgram>,
    private val currentIndex: Int,
    private val epgFocusRequester: FocusRequester,
    private val isEpgVisible: MutableState<Boolean>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        val program = items.get(index)
        // Keeps the first five characters of the last space-separated part, so a start of "x
        // 20:30:00" gives "20:30". A string without spaces is simply cut to five characters.
        val startFmt =
            program.start.split(" ").lastOrNull()?.take(5) ?: program.start
        val endFmt =
            program.end.split(" ").lastOrNull()?.take(5) ?: program.end
        val now = Calendar.getInstance()
        val startCal = Calendar.getInstance().also { it.setTimeInMillis(program.startMillis) }
        val tomorrow = (now.clone() as Calendar).also { it.add(Calendar.DAY_OF_YEAR, 1) }
        // The day is judged from startMillis rather than the start string, comparing year and
        // day-of-year in the default time zone.
        val isToday =
            (now.get(Calendar.YEAR) == startCal.get(Calendar.YEAR)) && (now.get(Calendar.DAY_OF_YEAR) == startCal.get(Calendar.DAY_OF_YEAR))
        // Tomorrow is now plus one day-of-year, and Calendar.add rolls the year over at year end,
        // so the year check still matches then.
        val isTomorrow = !isToday && (startCal.get(Calendar.YEAR) == tomorrow.get(Calendar.YEAR)) && (startCal.get(
            Calendar.DAY_OF_YEAR
        ) == tomorrow.get(Calendar.DAY_OF_YEAR))
        // Gives e.g. "Hoje, 20:30 - 21:15" today, "Amanhã, 20:30 - 21:15" tomorrow and "05/03,
        // 20:30 - 21:15" on any other day.
        val timeString = ((if (isToday) "Hoje, " else if (isTomorrow) "Amanhã, " else SimpleDateFormat(
            "dd/MM, ", Locale.getDefault()
        ).format(
            Date(program.startMillis)
        )) + startFmt) + " - " + endFmt
        // Only the item at currentIndex attaches the requester, so a currentIndex outside items
        // leaves it attached to no row.
        val focusModifier = if (index == currentIndex) Modifier.focusRequester(
            epgFocusRequester
        ) else Modifier
        val focusedTint =
            Color(0xFF8EE000).copy(alpha = 0.15f)
        val colors =
            ClickableSurfaceDefaults.colors(
                containerColor = Color.Transparent,
                contentColor = Color.White,
                focusedContainerColor = focusedTint,
                focusedContentColor = Color.White
            )
        val border = ClickableSurfaceDefaults.border(
            focusedBorder = Border(
                BorderStroke(2.dp, Color(0xFF8EE000)),
                shape = RoundedCornerShape(8.dp)
            )
        )
        val modifier = focusModifier.fillMaxWidth()
            .padding(16.dp, 4.dp)
            .height(60.dp)
        val shapes = ClickableSurfaceDefaults.shape(
            RoundedCornerShape(8.dp)
        )
        // remember has no keys, so the handler first built in this slot is kept across
        // recompositions.
        val onClick: () -> Unit = remember {
            EpgProgramClick(isEpgVisible)
        }
        val content = EpgProgramLabel(timeString, program)
        // Called from a lambda: the Compose compiler gives a class implementing a composable
        // function type no generic invoke bridge, so the instance itself cannot be handed on.
        TouchFriendlyTvSurface(
            onClick = onClick,
            modifier = modifier,
            shape = shapes,
            colors = colors,
            border = border
        ) { content(this) }
    }
}
