package com.example.unitvplusnative.ui.vod

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import com.example.unitvplusnative.models.XtreamEpisode
import com.example.unitvplusnative.ui.components.TouchFriendlyTvSurface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** One page chip of a season's episodes ("1-20", "21-24"): selecting it shows that page. */
class SeriesDetailModalSeriesDetailModalLambdaInlinedItemsIndexedDefaultClosure27x0x5x0x3(
    private val chunks: List<List<XtreamEpisode>>,
    private val episodes: List<XtreamEpisode>,
    private val chunkIndexState: MutableState<Int>,
    private val coroutineScope: CoroutineScope,
    private val chunkListState: LazyListState
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val first = index * 20 + 1
        val last = minOf(index * 20 + chunks[index].size, episodes.size)
        val isSelected = chunkIndexState.value == index
        TouchFriendlyTvSurface(
            onClick = { chunkIndexState.value = index },
            modifier = Modifier.onFocusChanged { focus ->
                if (focus.isFocused) coroutineScope.launch { chunkListState.animateScrollToItem(maxOf(0, index - 1)) }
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
            Text(text = "$first-$last", modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp), color = Color.White, fontSize = 11.sp)
        }
    }
}
