/*
 * Renders a rounded clickable chip with a single text label. Selection changes the fill, and bold
 * changes only the font weight. Focus also scrolls the LazyRow the chip belongs to, through the
 * caller's coroutine scope.
 */
package com.example.unitvplusnative.ui.vod

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import com.example.unitvplusnative.ui.components.TouchFriendlyTvSurface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A chip of the series details' season and page rows: the selected one is teal, the focused one
 * outlined in green, and taking the focus scrolls its row so the chip before it stays in view.
 */
@Composable
internal fun SeriesChip(
    text: String,
    isSelected: Boolean,
    bold: Boolean,
    index: Int,
    listState: LazyListState,
    coroutineScope: CoroutineScope,
    onClick: () -> Unit
) {
    // On gaining focus the chip launches a scroll to index - 1, clamped at 0. For example,
    // focusing chip 3 brings item 2 to the start of the row, and chip 0 scrolls to the start.
    // Losing focus does nothing.
    TouchFriendlyTvSurface(
        onClick = onClick,
        modifier = Modifier.onFocusChanged { focus ->
            if (focus.isFocused) coroutineScope.launch { listState.animateScrollToItem(maxOf(0, index - 1)) }
        },
        shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(16.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = if (isSelected) Color(0xFF00B8B4) else Color(0xFF1E1E1E),
            contentColor = Color.White,
            focusedContainerColor = Color(0xFF8EE000).copy(alpha = 0.25f),
            focusedContentColor = Color.White
        ),
        border = ClickableSurfaceDefaults.border(
            focusedBorder = Border(border = BorderStroke(2.dp, Color(0xFF8EE000)), shape = RoundedCornerShape(16.dp))
        )
    ) {
        // Selection and bold are separate inputs, so a caller can highlight a chip without bolding
        // its text, as the page chips do.
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            color = Color.White,
            fontSize = 11.sp,
            fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal
        )
    }
}
