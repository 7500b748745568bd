package com.example.unitvplusnative.ui.vod

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Border
import androidx.tv.material3.ClickableSurfaceDefaults
import com.example.unitvplusnative.models.XtreamSeason
import com.example.unitvplusnative.ui.components.TouchFriendlyTvSurface
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * One season chip: selecting it shows that season's episodes (the episode playing goes on). The
 * chosen season is highlighted, and the season of the episode playing carries a dot.
 */
class SeriesDetailModalSeriesDetailModalLambdaInlinedItemsIndexedDefaultClosure27x0x1x0x3(
    private val seasons: List<XtreamSeason>,
    private val viewModel: SeriesDetailViewModel,
    private val seriesState: State<SeriesDetailState>,
    private val coroutineScope: CoroutineScope,
    private val seasonListState: LazyListState,
    private val episodeUrlState: MutableState<String?>,
    private val episodeTitleState: MutableState<String?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val season = seasons[index]
        val number = season.seasonNumber ?: (index + 1)
        val isSelected = seriesState.value.selectedSeasonNum == number
        // The playing episode's label reads "S<season> E<episode>".
        val holdsPlaying = episodeUrlState.value != null && episodeTitleState.value?.startsWith("S$number ") == true
        TouchFriendlyTvSurface(
            onClick = { viewModel.selectSeason(number) },
            modifier = Modifier.onFocusChanged { focus ->
                if (focus.isFocused) coroutineScope.launch { seasonListState.animateScrollToItem(maxOf(0, index - 1)) }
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
            Text(
                text = (season.name ?: "Temporada $number") + if (holdsPlaying) " \u2022" else "",
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
                color = Color.White,
                fontSize = 11.sp,
                fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal
            )
        }
    }
}
