package com.example.unitvplusnative.ui.home

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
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

import kotlin.Unit
import kotlin.jvm.functions.Function0
import kotlin.jvm.functions.Function3
import kotlin.jvm.functions.Function4

/**
 * Item content for the EPG list; the row at currentIndex takes epgFocusRequester so focus can be
 * moved onto the current program.
 */
class HomeScreenHomeScreenLambdaInlinedItemsIndexedDefaultClosure51x3x1x5x4x0x3(
    private val items: List<EpgProgram>,
    private val currentIndex: Int,
    private val epgFocusRequester: FocusRequester,
    private val isEpgVisible: MutableState<Boolean>
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(p1: LazyItemScope, p2: Int, p3: Composer, p4: Int) {
        var p4 = p4
        sourceInformation(p3, "CN(it)214@10668L26:LazyDsl.kt#428nma")
        if ((p4 and 6) == 0) p4 = p4 or (if (p3.changed(p1)) 4 else 2)
        if ((p4 and 48) == 0) p4 = p4 or (if (p3.changed(p2)) 32 else 16)
        if (p3.shouldExecute((p4 and 147) != 146, p4 and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    2039820996,
                    p4,
                    -1,
                    "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)"
                )
            }
            val program = items.get(p2)
            p3.startReplaceGroup(1520141666)
            sourceInformation(
                p3,
                "CN(index,program)*691@36240L424,697@36748L442,704@37419L73,690@36132L24,705@37539L760,689@36065L2234:HomeScreen.kt#93i8n1"
            )
            // Keeps the last space-separated part cut to five characters, so "2024-01-01 20:30:00"
            // gives "20:30"; a string with no spaces is just cut to five characters.
            val startFmt =
                program.start.split(" ").lastOrNull()?.take(5) ?: program.start
            val endFmt =
                program.end.split(" ").lastOrNull()?.take(5) ?: program.end
            val now = Calendar.getInstance()
            val startCal = Calendar.getInstance().also { it.setTimeInMillis(program.startMillis) }
            // A clone is used so adding a day does not shift now, which the today check still
            // needs.
            val tomorrow = (now.clone() as Calendar).also { it.add(Calendar.DAY_OF_YEAR, 1) }
            // Fields 1 and 6 are Calendar.YEAR and Calendar.DAY_OF_YEAR
            val isToday =
                (now.get(1) == startCal.get(1)) && (now.get(6) == startCal.get(6))
            // Year and day of year are compared together, so 31 December followed by 1 January is
            // still seen as tomorrow.
            val isTomorrow = !isToday && (startCal.get(1) == tomorrow.get(1)) && (startCal.get(
                6
            ) == tomorrow.get(6))
            // Example: a program starting today at 20:30 and ending at 21:15 gives "Hoje, 20:30 -
            // 21:15"; further dates use the device locale's dd/MM prefix.
            val datePrefix = ((if (isToday) "Hoje, " else if (isTomorrow) "Amanhã, " else SimpleDateFormat(
                "dd/MM, ", Locale.getDefault()
            ).format(
                Date(program.startMillis)
            )) + startFmt) + " - " + endFmt
            // Only the row at currentIndex gets the requester; if currentIndex is outside the
            // list, no row does.
            val focusModifier = if (p2 == currentIndex) Modifier.focusRequester(
                epgFocusRequester
            ) else Modifier
            val normalBorder =
                Color(0xFF8EE000).copy(alpha = 0.15f)
            val colors =
                ClickableSurfaceDefaults.colors(
                    Color.Transparent,
                    Color.White,
                    normalBorder,
                    Color.White,
                    Color(0UL),
                    Color(0UL),
                    Color(0UL),
                    Color(0UL),
                    p3,
                    ClickableSurfaceDefaults.`$stable` shl 24 or 3510,
                    240
                )
            val border = ClickableSurfaceDefaults.border(
                null,
                Border(
                    BorderStroke(2.dp, Color(0xFF8EE000)),
                    shape = RoundedCornerShape(8.dp)
                ),
                null,
                null,
                null,
                p3,
                ClickableSurfaceDefaults.`$stable` shl 15,
                29
            )
            val modifier = focusModifier.fillMaxWidth()
                .padding(16.dp, 4.dp)
                .height(60.dp)
            val shapes = ClickableSurfaceDefaults.shape(
                RoundedCornerShape(8.dp),
                null,
                null,
                null,
                null,
                p3,
                ClickableSurfaceDefaults.`$stable` shl 15,
                30
            )
            sourceInformationMarkerStart(p3, 1296015172, "CC(remember):HomeScreen.kt#9igjgp")
            var it = p3.rememberedValue()
            // Remembered with no keys, so the first callback created for this slot is kept for as
            // long as the slot lives.
            if (it === Composer.Empty) {
                val value: Function0<*> = HomeScreenHomeScreenClosure18x3x2x6x3x1x1x1x1(isEpgVisible)
                p3.updateRememberedValue(value)
                it = value
            }
            sourceInformationMarkerEnd(p3)
            TouchFriendlyTvSurface(
                it as Function0<Unit>,
                modifier,
                null,
                shapes,
                colors,
                null,
                border,
                null,
                null,
                rememberComposableLambda(
                    145761690,
                    true,
                    HomeScreenHomeScreenClosure18x3x2x6x3x1x1x2(datePrefix, program),
                    p3,
                    54
                ) as Function3<Any?, Any?, Any?, Unit?>,
                p3,
                805306374,
                420
            )
            p3.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            p3.skipToGroupEnd()
        }
    }
}
