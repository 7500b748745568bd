package com.example.unitvplusnative.ui.vod

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.example.unitvplusnative.models.XtreamSeason
import kotlinx.coroutines.CoroutineScope

/**
 * One season chip: selecting it shows that season's episodes (the episode playing goes on). The
 * chosen season is highlighted, and the season of the episode playing carries a dot.
 */
class SeriesDetailSeasonItemContent(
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
        // A season without a number uses its one-based position, so the third chip becomes season
        // 3.
        val number = season.seasonNumber ?: (index + 1)
        val isSelected = seriesState.value.selectedSeasonNum == number
        // The playing episode's label reads "S<season> E<episode>".
        val holdsPlaying = episodeUrlState.value != null && episodeTitleState.value?.startsWith("S$number ") == true
        // Bold follows selection here, so only the chosen season's chip is bold.
        SeriesChip(
            (season.name ?: "Temporada $number") + if (holdsPlaying) " \u2022" else "",
            isSelected, bold = isSelected, index, seasonListState, coroutineScope
        ) { viewModel.selectSeason(number) }
    }
}
